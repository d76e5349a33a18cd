/*
 * Builds a login request that carries a passport token plus the app and channel ids, for
 * ApiUtils.QQ_WX_SECOND_LOGIN_ACITON with encryption mode 1.
 */
package com.elsavia.hedantou.login.action;

import cn.bd.aide.lib.json.JsonColunm;

import com.elsavia.hedantou.ApiUtils;
import com.elsavia.hedantou.abs.AbsUserAction;

/**
 * QQ或微信登陆
 *
 */
public class QQWXSecondLoginAction extends AbsUserAction {

    @JsonColunm(name = "passportToken")
    public String passportToken;

    @JsonColunm(name = "appId")
    public int appId;

    @JsonColunm(name = "channelId")
    public int channelId;

    public static QQWXSecondLoginAction newInstance(String passportToken,int appId,int channelId) {
        return new QQWXSecondLoginAction(passportToken,appId,channelId);
    }

    /**
     * Private; only newInstance creates instances, taking the token first and the two ids after
     * it.
     */
    private QQWXSecondLoginAction(String passportToken,int appId,int channelId) {
        super(ApiUtils.QQ_WX_SECOND_LOGIN_ACITON);
        useEncrypt((byte) 1);
        this.passportToken = passportToken;
        this.appId=appId;
        this.channelId=channelId;
    }
}
