/*
 * Reads and writes string values in one private preferences file, which every call looks up again
 * from the given context.
 */
package com.elsavia.hedantou.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elsavia.hedantou.Constant;

/**
 * 读写应用配置（Constant.SHAREDPREFENCE_FILE）
 */
public class SharedPreferencesUtil {

    public static String readConfig(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void writeConfig(Context context, String key, String value) {
        // commit() writes to disk before it returns, so a value stored here is already on disk by
        // the time the next line of the caller runs.
        getPreferences(context).edit().putString(key, value).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app, and Android hands back the same preferences
        // object for the same name.
        return context.getSharedPreferences(Constant.SHAREDPREFENCE_FILE, Context.MODE_PRIVATE);
    }
}
