/*
 * Builds the WeChat login request: the caller's code plus a fixed authclient value, sent with
 * encryption mode 1 to the root URL for ApiUtils.UrlType.USER_WX_LOGIN_URL.
 */
package com.elsavia.hedantou.login.action;

import cn.bd.aide.lib.json.JsonColunm;

import com.elsavia.hedantou.ApiUtils;
import com.elsavia.hedantou.abs.AbsUserAction;

/**
 * 微信登陆
 *
 */
public class WeChatLoginAction extends AbsUserAction {

    @JsonColunm(name = "authclient")
    public String authclient = "h5and";

    @JsonColunm(name = "code")
    public String code;

    private WeChatLoginAction(String code) {
        super(ApiUtils.WECHAT_LOGIN);
        useEncrypt((byte) 1);
        // This replaces whatever the base constructor left in mRequestUrl, so the request goes to
        // the USER_WX_LOGIN_URL root.
        mRequestUrl = ApiUtils.getRootUrl(ApiUtils.UrlType.USER_WX_LOGIN_URL);
        this.code = code;
    }

    public static WeChatLoginAction newInstance(String code) {
        return new WeChatLoginAction(code);
    }
}
