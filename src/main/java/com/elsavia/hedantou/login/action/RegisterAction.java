/*
 * Builds the registration request for ApiUtils.REG_ACTION from an account, password, SMS code and
 * app and channel ids. Unlike the login actions it never calls useEncrypt, so the base class
 * default applies.
 */
package com.elsavia.hedantou.login.action;

import cn.bd.aide.lib.json.JsonColunm;

import com.elsavia.hedantou.ApiUtils;
import com.elsavia.hedantou.abs.AbsUserAction;

/**
 * 注册接口
 *
 */
public class RegisterAction extends AbsUserAction {

    /**
     * Field names differ from their keys: mobile goes out as account, mobileCode as sms_code and
     * appid as appId.
     */
    @JsonColunm(name = "account")
    public String mobile;

    @JsonColunm(name = "password")
    public String password;

    @JsonColunm(name = "sms_code")
    public String mobileCode;

    @JsonColunm(name = "appId")
    public int appid;

    @JsonColunm(name = "channelId")
    public int channelId;

    public static RegisterAction newInstance(String phoneNum, String password, String code, int appid, int channelId) {
        return new RegisterAction(phoneNum, password, code, appid, channelId);
    }

    public RegisterAction(String account, String password, String mobileCode, int appid, int channelId) {
        super(ApiUtils.REG_ACTION);
        this.mobile = account;
        this.password = password;
        this.mobileCode = mobileCode;
        this.appid = appid;
        this.channelId = channelId;
    }
}
