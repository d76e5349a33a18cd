/*
 * Serves as the activity the WeChat SDK calls back into. Each intent, whether it starts the
 * activity or arrives later through onNewIntent, goes through handleIntent to the IWXAPI. The
 * IWXAPI then calls onReq or onResp on this activity. onResp passes the login result to
 * AccountManager and then finishes, so the activity lives for one callback.
 */
package com.valdavel.hedantou.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elsavia.hedantou.Constant;
import com.elsavia.hedantou.account.AccountManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Receives WeChat SDK callbacks and passes the login code on to the account manager.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";
    private static final boolean isDebug = true;
    /**
     * Set in onCreate before handleIntent runs; handleIntent calls it without a null check.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", true);
        api.registerApp("WECHAT_APP_ID");
        if (isDebug) Log.e(TAG, "wechat appid - WECHAT_APP_ID");

        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        // A null intent is skipped; otherwise the SDK reads it and calls back into onReq or
        // onResp.
        if (intent != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * Hands the WeChat login code to the account manager.
     */
    @Override
    public void onResp(BaseResp resp) {
        // Forwarding of the code sits inside this branch, so it runs only while isDebug is true,
        // and only for SendAuth replies whose state equals Constant.WECHAT_LOGIN_ACTION.
        if (isDebug) {
            if (resp instanceof SendAuth.Resp) {
                SendAuth.Resp response = (SendAuth.Resp) resp;
                if (response != null && Constant.WECHAT_LOGIN_ACTION.equals(response.state)) {
                    Log.e(TAG, "SendAuth.Resp errCode - " + response.errCode);
                    Log.e(TAG, "SendAuth.Resp errStr - " + response.errStr);
                    Log.e(TAG, "SendAuth.Resp openId - " + response.openId);
                    Log.e(TAG, "SendAuth.Resp state - " + response.state);
                    Log.e(TAG, "SendAuth.Resp transaction - " + response.transaction);
                    Log.e(TAG, "SendAuth.Resp url - " + response.url);
                    AccountManager.getInstance().setWeChatCode(response.code);
                }
            }
        }

        // This runs after the branch above, so on a cancel the cancel value is the last one set.
        if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            // the cancel error code is passed on in place of a login code
            AccountManager.getInstance().setWeChatCode(String.valueOf(BaseResp.ErrCode.ERR_USER_CANCEL));
        }
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance gets later callbacks here, so they are sent the same way as the first.
        handleIntent(intent);
    }

}
