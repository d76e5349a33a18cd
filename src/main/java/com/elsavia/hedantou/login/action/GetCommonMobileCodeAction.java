/*
 * Builds a verification-code request whose endpoint id and encryption byte both come from the
 * caller, so one class can target any endpoint id; the number goes out under the key account.
 */
package com.elsavia.hedantou.login.action;

import cn.bd.aide.lib.json.JsonColunm;

import com.elsavia.hedantou.abs.AbsUserAction;

/**
 * 获取验证码接口
 *
 */
public class GetCommonMobileCodeAction extends AbsUserAction {

    @JsonColunm(name = "account")
    public String mobile;

    public static GetCommonMobileCodeAction newInstance(int action, String mobile, byte useEncrtypt) {
        return new GetCommonMobileCodeAction(action, mobile, useEncrtypt);
    }

    public GetCommonMobileCodeAction(int action, String mobile, byte useEncrypt) {
        super(action);
        useEncrypt(useEncrypt);
        this.mobile = mobile;
    }

}
