// Stand-in for the WeChat SDK (package com.tencent.mm.sdk), which no registry serves: a plain
// sign-in service written from this app's calls only, not the SDK itself.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** True only when WeChat (package com.tencent.mm) is installed. */
    boolean isWXAppInstalled();

    /** Starts WeChat's entry with the request's fields. */
    boolean sendReq(BaseReq req);

    /** Reads WeChat's answer out of the intent's extras and hands it to the handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
