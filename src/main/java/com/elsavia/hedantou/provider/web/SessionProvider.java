package com.elsavia.hedantou.provider.web;

import android.content.Context;
import android.text.TextUtils;

import cn.bd.aide.lib.json.JsonColunm;
import cn.bd.aide.lib.json.JsonUtil;
import cn.bd.aide.lib.utils.LogUtils;
import cn.bd.aide.lib.utils.PhoneInfoUtils;
import cn.bd.aide.lib.web.HttpConnectionHelper;
import cn.bd.aide.lib.web.HttpRequest;
import cn.bd.aide.lib.web.HttpResponse;
import cn.bd.aide.lib.web.exception.NetworkDisconnectedExecption;
import cn.bd.aide.lib.web.exception.UnParseableResponseDataException;

import com.elsavia.hedantou.utils.SharedPreferencesUtil;

import java.io.IOException;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide holder of the session id, kept in memory and in shared preferences under
 * KEY_SESSIONID. getSessionId, deprecateSession, clearSession and setSessionMemoryCache lock on
 * this instance.
 */
public class SessionProvider {
    public static final String KEY_SESSIONID = "Last_SessionID";
    /** 默认公钥 */
    public static final String DEFAULT_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDta4YAtw+aple/eG/8OW38L6rHACpbab73ypNBRpdjWKa2APXLmTaRQRMaosBQAwNB5du2FvvFrdeCeIcPEeJsmu49PJhQ1Y7q/8Rtdli7lmhwGrCTqZ/0QiB8zXK6JQTEk6YDKer2vA+OwFm7+CKtTR9ElJys6PRtgDcLZN25yQIDAQAB";
    /** 用户中心公钥 */
    public static final String USER_CENTER_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDh7/y2O8Pxr2XrAhQ6uIDH" +
            "+y76nLAfPtEaql41Nncm4v1kPyTqpDco8R9rY4E/WrHSRQvbmMpUq4spH0YO+f3VD9kxIPwJ+7" +
            "/h7vvN0tpY380/1JV1yDXkoYZoqGHC6EWZpaj75XypP744tDfWbvv/GiA7PQvWoe3O1W/GYcC" +
            "79QIDAQAB";
    /* 尝试请求session最大次数 */
    private static final int MAX_RETRY_TIMES = 3;

    private static SessionProvider sInstance;

    private String mSessionMemoryCache;

    private SessionProvider() {
    }

    public static SessionProvider getInstance() {
        // The inner check stops a thread that waited on the lock from creating a second instance.
        if (sInstance == null) {
            synchronized (SessionProvider.class) {
                if (sInstance == null) {
                    sInstance = new SessionProvider();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取sessionId, 有异常会throw
     *
     * @param context
     * @return
     * @throws SessionException
     * @throws NetworkDisconnectedExecption
     */
    public synchronized byte[] getSessionId(Context context) throws SessionException, NetworkDisconnectedExecption {
        // Lookup order is memory, then disk, then network. An empty string counts as no session. A
        // disk read also fills the memory cache, so later calls skip the disk.
        byte[] data = null;
        // 优先使用内存缓存，没有则读取磁盘缓存
        if (!TextUtils.isEmpty(mSessionMemoryCache)) {
            // getBytes and new String use the platform default charset on both sides, so the id
            // round-trips only under one charset.
            data = mSessionMemoryCache.getBytes();
        } else {
            mSessionMemoryCache = SharedPreferencesUtil.readConfig(context, KEY_SESSIONID, "");
            // 磁盘缓存获取SessionId都失败了, 重新请求sessionID
            if (TextUtils.isEmpty(mSessionMemoryCache)) {
                data = null;
            } else {
                data = mSessionMemoryCache.getBytes();
            }
        }

        if (data == null) {
            Session sessionbean;
            // 请求失败时重试，最多MAX_RETRY_TIMES次
            for (int reconnectTime = 0; reconnectTime < MAX_RETRY_TIMES; reconnectTime++) {
                // Makes at most three requests. A null result or an empty session_id just moves to
                // the next attempt. NetworkDisconnectedExecption and the server's SessionException
                // propagate at once and end the retries.
                sessionbean = requestSessionId(context);
                if (sessionbean != null && !TextUtils.isEmpty(sessionbean.session)) {
                    data = sessionbean.session.getBytes();
                    break;
                }
            }
            // 重试后仍然没数据，放弃
            if (data == null) {
                // After three failed attempts the caller gets UNKNOWN (99999).
                throw new SessionException(ResultCode.UNKNOWN.code);
            }

            // A fetched id goes to memory and to disk, so it outlives the process.
            mSessionMemoryCache = new String(data);
            SharedPreferencesUtil.writeConfig(context, KEY_SESSIONID, mSessionMemoryCache);
        }
        return data;
    }

    /**
     * 请求会话
     *
     * @param context
     * @return
     * @throws NetworkDisconnectedExecption
     * @throws SessionException
     */
    private Session requestSessionId(Context context) throws NetworkDisconnectedExecption, SessionException {
        // NetworkDisconnectedExecption escapes this method, and so does the SessionException of a
        // non-200 status, an empty body or a non-zero head code. A parse or IO failure, or any
        // other exception, yields null, which getSessionId counts as a failed attempt.
        Session sessionBean = null;
        // 会话buildBody
        byte[] entityData = buildContent(context);
        // 尚未获得sessionId，使用空白占位
        byte[] session = new byte[32];
        byte[] bytes = null;
        try {
            bytes = ProtocolParser.buildEntityBytes(context, entityData, (byte) 0, 1001, session, 1);
            HttpRequest request = new HttpRequest();
            ByteArrayEntity requestEntity = new ByteArrayEntity(bytes);
            request.setEntity(requestEntity);
            HttpResponse resultBean = HttpConnectionHelper.getInstance().post(context, "https://session.example/", request,
                    HttpResponse.class);
            if (resultBean.getStatusCode() == 200) {
                byte[] body = resultBean.getBytesEntity();
                if (body == null)
                    throw new SessionException(ResultCode.NO_DATA.code);

                ProtocolParser.ResponseContent responsecontent = ProtocolParser.parse(context, body);
                // Only the body length is logged, never its contents.
                LogUtils.protocol("ResponseContent [body] length:" + responsecontent.body.length);
                sessionBean = parseCode(context, responsecontent.head.code, responsecontent.body);
                // The session value is masked so the id never reaches the protocol log.
                LogUtils.protocol("ResponseContent [session]:" + (sessionBean.session != null ? "***" : null));
            } else {
                LogUtils.protocol("StatusCode:" + resultBean.getStatusCode());
                throw new SessionException(ResultCode.HTTP_STATUS_ERROR.code);
            }
        } catch (UnParseableResponseDataException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NetworkDisconnectedExecption e) {
            throw e;
        } catch (SessionException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sessionBean;
    }

    /**
     * 解析框架错误码
     *
     * @param context
     * @param code
     * @param body
     * @return
     */
    private Session parseCode(Context context, int code, byte[] body) throws SessionException {
        // Head code 0 parses the body JSON into a Session. Codes 1 to 9, 20 and 21 map to the
        // ResultCode with the same number, and every other code maps to UNKNOWN; each is thrown as
        // a SessionException. A JSON failure returns null.
        Session sessionBean = null;
        try {
            switch (code) {
                case 0:
                    sessionBean = JsonUtil.fromJson(new String(body), Session.class);
                    break;
                case 1:
                    throw new SessionException(ResultCode.EMPTY_DATA.code);
                case 2:
                    throw new SessionException(ResultCode.INVALID_LENGTH.code);
                case 3:
                    throw new SessionException(ResultCode.INVALID_ACTION.code);
                case 4:
                    throw new SessionException(ResultCode.DECRYPT_FAILED.code);
                case 5:
                    throw new SessionException(ResultCode.INVALID_TIME_STAMP.code);
                case 6:
                    throw new SessionException(ResultCode.ENCRYPT_FAILED.code);
                case 7:
                    throw new SessionException(ResultCode.INVALID_TOKEN.code);
                case 8:
                    throw new SessionException(ResultCode.LOGIN_FAILED.code);
                case 9:
                    throw new SessionException(ResultCode.ENCRYPT_TYPE_ERROR.code);
                case 20:
                    throw new SessionException(ResultCode.NEED_VERIFICATION_CODE.code);
                case 21:
                    throw new SessionException(ResultCode.INVALID_VERIFICATION_CODE.code);
                default:
                    throw new SessionException(ResultCode.UNKNOWN.code);
            }
        } catch (SessionException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sessionBean;
    }

    /**
     * 构建sessionId所需要的数据包内容
     *
     * @param context
     * @return
     */
    private byte[] buildContent(Context context) {
        // The request JSON holds public_key, the AES key and IV each encrypted with mode 6 as
        // sign_key and sign_iv, and the IMEI body encrypted with mode 4. An exception stops
        // filling fields, and whatever was already put is still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            // 加密sessionId用的key和iv
            byte[] sessionAesKey = Cacher.getInstance().getAesKey(context);
            byte[] encryptKey = EncryptHelper.encrypt(context, sessionAesKey, 6);
            jsonObject.put("public_key", Cacher.getInstance().getPublickKey(context));
            jsonObject.put("sign_key", new String(encryptKey));
            byte[] real_aes_iv = Cacher.getInstance().getAesIv(context);
            byte[] encryptIV = EncryptHelper.encrypt(context, real_aes_iv, 6);
            jsonObject.put("sign_iv", new String(encryptIV));
            String sessionBody = buildSessionBody(context);
            byte[] encryptBody = EncryptHelper.encrypt(context, sessionBody.getBytes(), 4);
            jsonObject.put("body", new String(encryptBody));
        } catch (Exception e) {
        }
        return jsonObject.toString().getBytes();
    }

    /**
     * 构建sessionBody
     *
     * @param context
     * @return
     */
    private String buildSessionBody(Context context) {
        // A JSONException leaves the body as "{}".
        JSONObject jsono = new JSONObject();
        try {
            jsono.put("imei", PhoneInfoUtils.getPhoneIMEI(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsono.toString();
    }

    /**
     * 废弃该session
     *
     * @param context
     * @param deprecateTarget 本次请求使用的sessionId
     */
    public synchronized void deprecateSession(Context context, byte[] deprecateTarget) {
        // 与当前内存缓存一致时才清空内存缓存
        // Comparison is by value, so a stale id from an older request does not clear a newer id
        // fetched in the meantime. The disk copy goes too, so the next getSessionId asks the server.
        if (TextUtils.equals(mSessionMemoryCache, new String(deprecateTarget))) {
            mSessionMemoryCache = null;
            SharedPreferencesUtil.writeConfig(context, KEY_SESSIONID, "");
        }
    }


    /**
     * 清除SessionId缓存
     *
     * @param context
     */
    public synchronized void clearSession(Context context) {
        // Clears memory and disk, and also drops Cacher's AES key and IV.
        mSessionMemoryCache = null;
        SharedPreferencesUtil.writeConfig(context, KEY_SESSIONID, "");
        Cacher.getInstance().deprecateAeskeyIv(context);
    }

    /**
     * Memory only. The disk entry is unchanged, so after a process restart the stored value is
     * used again.
     */
    public synchronized void setSessionMemoryCache(String sessionId) {
        mSessionMemoryCache = sessionId;
    }

    /**
     * 获取sessionId失败时的异常，携带ResultCode错误码
     */
    public static class SessionException extends Exception {
        private static final long serialVersionUID = 1L;
        /**
         * Holds a ResultCode.code value, which ResultCode.getEnum maps back to a constant.
         */
        private int mCode;

        public SessionException(int errorCode) {
            this.mCode = errorCode;
        }

        public int getErrorCode() {
            return mCode;
        }
    }

    /**
     * Fields are filled from the response JSON by the names in JsonColunm.
     */
    public static class Session {
        @JsonColunm(name = "session_id")
        public String session;
        @JsonColunm(name = "public_key")
        public String publicKey;
        @JsonColunm(name = "send_app_list")
        public int isReportAppList;
        @JsonColunm(name = "send_device_info")
        public Integer isReportDeviceInfo;
    }

}
