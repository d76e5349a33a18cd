/*
 * Builds the bind-phone request: the constructor fixes the endpoint to ApiUtils.BIND_PHONE,
 * selects encryption mode 4 and stores the three values that the annotations pair with request
 * keys.
 */
package com.elsavia.hedantou.login.action;

import cn.bd.aide.lib.json.JsonColunm;

import com.elsavia.hedantou.ApiUtils;
import com.elsavia.hedantou.abs.AbsUserAction;

/**
 * 绑定手机号
 *
 */
public class BindPhoneAction extends AbsUserAction {

    @JsonColunm(name = "mobile")
    private String moblie;

    @JsonColunm(name = "password")
    private String password;

    @JsonColunm(name = "mobileCode")
    private String mobileCode;

    public static BindPhoneAction newInstance(String moblie, String password, String mobileCode) {
        return new BindPhoneAction(moblie, password, mobileCode);
    }

    public BindPhoneAction(String moblie, String password, String mobileCode) {
        super(ApiUtils.BIND_PHONE);
        useEncrypt((byte) 4);
        this.moblie = moblie;
        this.password = password;
        this.mobileCode = mobileCode;
    }

}
