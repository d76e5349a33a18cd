package com.elsavia.hedantou.provider.web;

import cn.bd.aide.lib.json.JsonColunm;

/**
 * The envelope of every action's answer: json holds the payload's JSON as a string.
 */
public class BaseResponse {
    @JsonColunm(name = "json")
    public String json;

    @JsonColunm(name = "error")
    public String error;
}
