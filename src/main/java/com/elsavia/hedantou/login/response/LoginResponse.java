/*
 * Holds the login reply: access token, numeric uid, popinfo text and a name.
 */
package com.elsavia.hedantou.login.response;

import cn.bd.aide.lib.json.JsonColunm;

import com.elsavia.hedantou.abs.AbsResponse;

/**
 * 登陆接口返回体
 *
 */
public class LoginResponse extends AbsResponse {
    @JsonColunm(name = "access_token")
    public String token;

    @JsonColunm(name = "uid")
    public int uid;

    @JsonColunm(name = "popinfo")
    public String popinfo;

    /**
     * The username key lands in a field called nickname.
     */
    @JsonColunm(name = "username")
    public String nickname;
}
