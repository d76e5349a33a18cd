/*
 * Builds the password-reset request for ApiUtils.RETRIEVE_PASSWORD, carrying the account, the SMS
 * code as an int and the new password; it makes no useEncrypt call, so the base default applies.
 */
package com.elsavia.hedantou.login.action;

import cn.bd.aide.lib.json.JsonColunm;

import com.elsavia.hedantou.ApiUtils;
import com.elsavia.hedantou.abs.AbsUserAction;

/**
 * 找回密码
 *
 */
public class RetrievePasswordAction extends AbsUserAction {

    @JsonColunm(name = "account")
    public String phoneNum;

    @JsonColunm(name = "sms_code")
    public int code;

    @JsonColunm(name = "new-password")
    public String password;

    /**
     * The arguments come in the order phone, password, code, while the constructor assigns
     * account, code, password.
     */
    public static RetrievePasswordAction newInstance(String phoneNum, String password, int code) {
        return new RetrievePasswordAction(phoneNum, password, code);
    }

    public RetrievePasswordAction(String account, String password, int code) {
        super(ApiUtils.RETRIEVE_PASSWORD);
        this.phoneNum = account;
        this.code = code;
        this.password = password;
    }
}
