/*
 * Gathers the device identifier and the Wi-Fi MAC address into a JSON string. Any failure in
 * reading the MAC becomes an empty string, not an exception.
 */
package com.elsavia.hedantou.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import cn.bd.aide.lib.utils.PhoneInfoUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device details for Umeng's test-device registration (only logged).
 */
public class UmengUtils {

    /**
     * @return {"device_id": ..., "mac": ...}
     */
    public static String getDeviceInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            // In org.json, putting a null value removes the key, so if no identifier is returned,
            // device_id is left out of the JSON.
            json.put("device_id", PhoneInfoUtils.getPhoneIMEI(context));
            json.put("mac", getMac(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * The Wi-Fi MAC address, or "" when it can't be read.
     */
    public static String getMac(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }
}
