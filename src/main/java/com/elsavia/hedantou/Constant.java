/*
 * Holds shared constants: a preferences file name, app ids, a content authority, cookie strings
 * and a cookie domain, an intent action name, update status codes, a scope string and a permission
 * list.
 */
package com.elsavia.hedantou;

import android.Manifest;

public class Constant {

    public static final String SHAREDPREFENCE_FILE = "com.valdavel.hedantou.config";

    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String DATABASE_AUTHORITY = "com.valdavel.hedantou.db";
    public static final String COOKIES_WAP_QQ ="source=AndroidApp_app";
    public static final String COOKIES_WAP_H5 ="source=AndroidVendorTwo_app";
    public static final String COOKIES_DOMINO =".vendor-two.example";
    public static final String WECHAT_LOGIN_ACTION = "com.valdavel.hedantou.ACTION.wechat_login";

    /**
     * Update status rises from 0 for none, through 1 for normal, to 2 for forced.
     */
    public static final int UPDATE_STATUS_NOUPDATE = 0;

    public static final int UPDATE_STATUS_NORMALUPDATE = 1;

    public static final int UPDATE_STATUS_FORCEUPDATE = 2;

    public static final String SCOPE = "snsapi_userinfo";

    /**
     * Public and not final, so the array reference and its entries can be replaced at run time.
     */
    public static String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

}
