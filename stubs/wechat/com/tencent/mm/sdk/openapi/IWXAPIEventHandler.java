// Stand-in for the WeChat SDK (package com.tencent.mm.sdk), which no registry serves: a plain
// sign-in service written from this app's calls only, not the SDK itself.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
