/*
 * Central gateway for network calls. It holds one shared RequestTask that every async request and
 * cancellation passes through. It also holds the server addresses, app id, protocol versions, page
 * size and numeric action codes that requests carry. postAsync hands a RequestBean and listener to
 * the shared task and returns what that task returns, and both cancelTask overloads send ids back
 * to the same task. getRootUrl picks a base address for a UrlType from a hard-coded environment
 * switch.
 */
package com.elsavia.hedantou;

import android.content.Context;

import com.elsavia.hedantou.abs.AbsResponse;
import com.elsavia.hedantou.provider.web.OnResponseListener;
import com.elsavia.hedantou.provider.web.RequestBean;
import com.elsavia.hedantou.provider.web.RequestTask;

import java.util.List;

public class ApiUtils {

    /**
     * A single static instance is shared by every caller, so a task id returned by postAsync can
     * be cancelled later through cancelTask.
     */
    private static RequestTask<?> sRequestTask = new RequestTask<>();

    public static final String DOMAIN_URL = "https://api-reader.vendor-one.example/";
    public static final String UPDATE_URL = "https://app-reader.vendor-one.example/app/index";

    public static final int APPID = 8020;
    public static final int VERSION = 1;
    public static final int UPDATE_VERSION = 2;
    public static final int PAGECOUNT = 20;

    /**
     * Action codes sent with requests; one number can appear under two names here, as LOGIN and
     * UPDATE_ACTION both do.
     */
    public static final int LOGIN = 1001;
    public static final int UPDATE_ACTION = 1001;
    public static final int KEY_LOGIN_ACTION = 1002;
    public static final int REG_ACTION = 1004;
    public static final int REG_PHONE_CODE = 1003;
    public static final int RETRIEVE_PASSWORD_CODE = 1005;
    public static final int RETRIEVE_PASSWORD = 1006;
    public static final int QQ_WX_SECOND_LOGIN_ACITON = 1008;
    public static final int WECHAT_LOGIN = 60006; // 微信登陆
    public static final int BIND_PHONE_CODE = 60005;  // 绑定手机获取验证码
    public static final int BIND_PHONE = 60007; // 绑定手机
    public static final int USER_BIND_INFO = 60008;//用户绑定信息接口
    public static final int DIRTY_LOGIN = 9013; // 账号被冻结


    public enum UrlType {
        WEBQQ_URL, USER_DOMAIN_URL, USER_WX_LOGIN_URL, UNBIND_URL, RETRIEVE_PASSWORD_URL
    }

    public static String getRootUrl(UrlType mUrlType) {
        // 1: 测试环境, 2: 正式环境
        int versionType = 2;
        // Stays empty when the type matches no branch, including a null type, since the ==
        // comparisons do not throw.
        String mUrl = "";
        switch (versionType) {
            case 1: // test
                if (mUrlType == UrlType.WEBQQ_URL) {
                    mUrl = "http://utest.vendor-one.example/auth?authclient=qq";
                } else if (mUrlType == UrlType.USER_DOMAIN_URL) {
                    mUrl = "http://test.api.partner.vendor-one.example/app/index";
                } else if (mUrlType == UrlType.USER_WX_LOGIN_URL) {
                    mUrl = "http://apitest.vendor-one.example/app/index";
                } else if (mUrlType == UrlType.UNBIND_URL) {
                    mUrl = "http://utest.vendor-one.example";
                } else if (mUrlType == UrlType.RETRIEVE_PASSWORD_URL) {
                    mUrl = "http://utest.vendor-one.example/recovery/index";
                }
                break;
            case 2: // online
                if (mUrlType == UrlType.WEBQQ_URL) {
                    mUrl = "https://passport.vendor-one.example/auth?authclient=qq";
                } else if (mUrlType == UrlType.USER_DOMAIN_URL) {
                    mUrl = "https://api-sdk.vendor-two.example/app/index";
                } else if (mUrlType == UrlType.USER_WX_LOGIN_URL) {
                    mUrl = "https://api-passport.vendor-one.example/app/index";
                } else if (mUrlType == UrlType.UNBIND_URL) {
                    mUrl = "https://passport.vendor-one.example";
                } else if (mUrlType == UrlType.RETRIEVE_PASSWORD_URL) {
                    mUrl = "https://passport.vendor-one.example/recovery/index";
                }
                break;
            default:
                break;
        }
        return mUrl;
    }


    public static <T extends AbsResponse> String postAsync(Context context,
                                                           RequestBean requestModel, OnResponseListener<T> mListener) {

        // A null context skips the request and returns null instead of a task id.
        if (context != null) {
            return sRequestTask.start(context, requestModel, mListener);
        }
        return null;

    }

    public static void cancelTask(String... taskId) {

        sRequestTask.cancelTask(taskId);
    }

    public static void cancelTask(List<String> taskId) {

        // Copies the list into an array for the varargs overload; an empty list yields an empty
        // array.
        cancelTask((taskId.toArray(new String[taskId.size()])));
    }

}
