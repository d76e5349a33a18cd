/*
 * Builds the username and password login request for ApiUtils.LOGIN with encryption mode 1; the
 * four fields are set once in the constructor and are paired with the keys named in their
 * annotations.
 */
package com.elsavia.hedantou.login.action;

import cn.bd.aide.lib.json.JsonColunm;

import com.elsavia.hedantou.ApiUtils;
import com.elsavia.hedantou.abs.AbsUserAction;

/**
 * 登陆接口
 *
 */
public class LoginAction extends AbsUserAction {

    @JsonColunm(name = "username")
    public String username;

    @JsonColunm(name = "password")
    public String password;

    @JsonColunm(name = "appId")
    public int appId;

    @JsonColunm(name = "channelId")
    public int channelId;

    public static LoginAction newInstance(
            String username, String password, int appId, int channelId) {
        return new LoginAction(username, password, appId, channelId);
    }

    /**
     * Private constructor; callers go through newInstance, whose argument order (username,
     * password, appId, channelId) matches this one.
     */
    private LoginAction(
            String username, String password, int appId, int channelId) {
        super(ApiUtils.LOGIN);
        useEncrypt((byte) 1);
        this.username = username;
        this.password = password;
        this.appId = appId;
        this.channelId = channelId;
    }

}
