/*
 * Stores protocol state in the app's preferences: the last server time as decimal text, and the
 * session AES key and IV, each made once and then reused until deprecateAeskeyIv blanks them. All
 * callers share one instance from getInstance. The key, IV and clearing methods are synchronized
 * on that instance, so two threads asking at the same moment for a missing key get the same bytes.
 * EncryptHelper reads the key and IV both to encrypt a type 4 request and to decode its answer.
 */
package com.elsavia.hedantou.provider.web;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.elsavia.hedantou.utils.SharedPreferencesUtil;

import java.security.SecureRandom;

/**
 * Keeps what the protocol needs between requests: the last server time, and the session's AES key
 * and IV (16 random bytes each, kept in preferences until deprecateAeskeyIv).
 */
public class Cacher {
    private static final String KEY_SERVER_TIME = "server_time";
    private static final String KEY_AES_KEY = "session_aes_key";
    private static final String KEY_AES_IV = "session_aes_iv";

    private static Cacher sInstance;

    private Cacher() {
    }

    /**
     * The instance is made lazily under the class lock, so every caller gets this one object and
     * locks on the same monitor.
     */
    public static synchronized Cacher getInstance() {
        if (sInstance == null) {
            sInstance = new Cacher();
        }
        return sInstance;
    }

    public void saveServerTime(Context context, int serverTime) {
        SharedPreferencesUtil.writeConfig(context, KEY_SERVER_TIME, String.valueOf(serverTime));
    }

    public synchronized byte[] getAesKey(Context context) {
        return getRandomBytes(context, KEY_AES_KEY);
    }

    public synchronized byte[] getAesIv(Context context) {
        return getRandomBytes(context, KEY_AES_IV);
    }

    /**
     * 服务端公钥
     */
    public String getPublickKey(Context context) {
        return SessionProvider.DEFAULT_PUBLIC_KEY;
    }

    public synchronized void deprecateAeskeyIv(Context context) {
        // getRandomBytes treats an empty string as absent, so the next getAesKey or getAesIv call
        // makes and stores new bytes.
        SharedPreferencesUtil.writeConfig(context, KEY_AES_KEY, "");
        SharedPreferencesUtil.writeConfig(context, KEY_AES_IV, "");
    }

    /**
     * The 16 bytes kept under key, made and kept on first use.
     */
    private byte[] getRandomBytes(Context context, String key) {
        String saved = SharedPreferencesUtil.readConfig(context, key, "");
        if (!TextUtils.isEmpty(saved)) {
            // Sixteen bytes written with NO_WRAP are 24 Base64 characters with no line break, and
            // they decode back to the same 16 bytes.
            return Base64.decode(saved, Base64.NO_WRAP);
        }
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        // The bytes are stored before they are returned, so a later call in this process or a
        // later one reads these same bytes.
        SharedPreferencesUtil.writeConfig(context, key, Base64.encodeToString(bytes, Base64.NO_WRAP));
        return bytes;
    }
}
