// Stand-in for the WeChat SDK (package com.tencent.mm.sdk), which no registry serves: a plain
// sign-in service written from this app's calls only, not the SDK itself.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    public interface ErrCode {
        /** The user turned the request down in WeChat. */
        int ERR_USER_CANCEL = -2;
    }
}
