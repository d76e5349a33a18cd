/*
 * Holds the reply to a verification-code request, exposing only the ret value as a string.
 */
package com.elsavia.hedantou.login.response;

import cn.bd.aide.lib.json.JsonColunm;

import com.elsavia.hedantou.abs.AbsResponse;

/**
 * 获取注册界面需要的验证码返回体
 *
 */
public class GetRegisterMobileCodeRespone extends AbsResponse {
    @JsonColunm(name = "ret")
    public String ret;
}
