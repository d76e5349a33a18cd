/*
 * Builds the key-login request for ApiUtils.KEY_LOGIN_ACTION with encryption mode 1, carrying only
 * the app and channel ids.
 */
package com.elsavia.hedantou.login.action;

import cn.bd.aide.lib.json.JsonColunm;

import com.elsavia.hedantou.ApiUtils;
import com.elsavia.hedantou.abs.AbsUserAction;

/**
 * 钥匙登陆接口
 *
 */
public class KeyLoginAction extends AbsUserAction {

    @JsonColunm(name = "appId")
    public int appId;

    @JsonColunm(name = "channelId")
    public int channelId;

    public static KeyLoginAction newInstance(
            int appId, int channelId) {
        return new KeyLoginAction(appId, channelId);
    }

    /**
     * Private, so newInstance is the only way to create one.
     */
    private KeyLoginAction(
            int appId, int channelId) {
        super(ApiUtils.KEY_LOGIN_ACTION);
        useEncrypt((byte) 1);
        this.appId = appId;
        this.channelId = channelId;
    }
}
