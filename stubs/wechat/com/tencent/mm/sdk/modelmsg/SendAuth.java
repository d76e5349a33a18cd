// Stand-in for the WeChat SDK (package com.tencent.mm.sdk), which no registry serves: a plain
// sign-in service written from this app's calls only, not the SDK itself.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Sign-in through WeChat. The request goes to WeChat as the extras of an ACTION_SEND_AUTH intent;
 * WeChat answers with an intent to the asking app's .wxapi.WXEntryActivity whose extras carry
 * errCode, code, state and the rest under the EXTRA_ names below.
 */
public final class SendAuth {
    public static final String ACTION_SEND_AUTH = "com.tencent.mm.sdk.SEND_AUTH";

    public static final String EXTRA_APP_ID = "wx_app_id";
    public static final String EXTRA_PACKAGE = "wx_package";
    public static final String EXTRA_TRANSACTION = "wx_transaction";
    public static final String EXTRA_SCOPE = "wx_scope";
    public static final String EXTRA_STATE = "wx_state";
    public static final String EXTRA_ERR_CODE = "wx_err_code";
    public static final String EXTRA_ERR_STR = "wx_err_str";
    public static final String EXTRA_OPEN_ID = "wx_open_id";
    public static final String EXTRA_CODE = "wx_code";
    public static final String EXTRA_URL = "wx_url";

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        /** The sign-in code the app trades for a token. */
        public String code;
        public String state;
        public String url;
    }
}
