/*
 * Holds the phone-verification reply and fills it by hand.
 */
package com.elsavia.hedantou.login.response;

import com.elsavia.hedantou.abs.AbsResponse;

import org.json.JSONObject;

/**
 * 验证手机号返回体
 *
 */
public class VerifyPhoneNumRespone extends AbsResponse {
    public String uid;
    public String mobile;

    @Override
    public void onParse(Object jsonOrArrayObject) {
        // The cast is unchecked, so a JSON array throws ClassCastException; optString turns a
        // missing key into an empty string.
        JSONObject object = (JSONObject) jsonOrArrayObject;
        uid = object.optString("uid");
        mobile = object.optString("mobile");
    }
}
