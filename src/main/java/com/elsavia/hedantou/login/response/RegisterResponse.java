/*
 * Holds the registration reply, which exposes just the numeric uid.
 */
package com.elsavia.hedantou.login.response;

import cn.bd.aide.lib.json.JsonColunm;

import com.elsavia.hedantou.abs.AbsResponse;

/**
 * 注册接口返回体
 *
 */
public class RegisterResponse extends AbsResponse {
    @JsonColunm(name = "uid")
    public int uid;
}
