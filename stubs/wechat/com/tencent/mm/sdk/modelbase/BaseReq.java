// Stand-in for the WeChat SDK (package com.tencent.mm.sdk), which no registry serves: a plain
// sign-in service written from this app's calls only, not the SDK itself.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    /** Echoed back in the answer. */
    public String transaction;
}
