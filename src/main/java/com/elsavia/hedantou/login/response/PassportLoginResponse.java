/*
 * Holds the passport login reply, which carries more account data than LoginResponse: token type
 * and token, profile fields, a separate usertoken and two boolean status flags.
 */
package com.elsavia.hedantou.login.response;

import cn.bd.aide.lib.json.JsonColunm;

import com.elsavia.hedantou.abs.AbsResponse;

/**
 * Passport登陆接口返回体
 *
 */
public class PassportLoginResponse extends AbsResponse {

    @JsonColunm(name = "token_type")
    public String token_type;

    @JsonColunm(name = "access_token")
    public String access_token;

    @JsonColunm(name = "username")
    public String username;

    @JsonColunm(name = "avatar")
    public String avatar;

    /**
     * Kept as a String here, whereas LoginResponse stores uid as an int.
     */
    @JsonColunm(name = "uid")
    public String uid;

    @JsonColunm(name = "mobile")
    public String mobile;

    @JsonColunm(name = "email")
    public String email;

    @JsonColunm(name = "popinfo")
    public String popinfo;

    @JsonColunm(name = "pwdstatus")
    public boolean pwdstatus;

    @JsonColunm(name = "namestatus")
    public boolean namestatus;

    @JsonColunm(name = "usertoken")
    public String usertoken;
}
