// Stand-in for the WeChat SDK (package com.tencent.mm.sdk), which no registry serves: a plain
// sign-in service written from this app's calls only, not the SDK itself.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Builds an IWXAPI that sends a sign-in request to WeChat as an intent of extras and turns an
 * answering intent's extras into a SendAuth.Resp for the handler; sendReq sends only SendAuth.Req.
 */
public class WXAPIFactory {

    /** WeChat's package. */
    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * This stub ignores checkSignature, unlike the WeChat SDK, where true makes it check WeChat's
     * app signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context, appId);
    }

    private static class WXApi implements IWXAPI {
        private Context mContext;
        private String mAppId;

        WXApi(Context context, String appId) {
            mContext = context;
            mAppId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            mAppId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                mContext.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof SendAuth.Req)) {
                return false;
            }
            SendAuth.Req auth = (SendAuth.Req) req;
            if (auth.transaction == null) {
                auth.transaction = String.valueOf(System.currentTimeMillis());
            }
            // WeChat answers at <package>.wxapi.WXEntryActivity of the app that asked.
            Intent intent = new Intent(SendAuth.ACTION_SEND_AUTH).setPackage(WECHAT_PACKAGE)
                    .putExtra(SendAuth.EXTRA_APP_ID, mAppId)
                    .putExtra(SendAuth.EXTRA_PACKAGE, mContext.getPackageName())
                    .putExtra(SendAuth.EXTRA_TRANSACTION, auth.transaction)
                    .putExtra(SendAuth.EXTRA_SCOPE, auth.scope)
                    .putExtra(SendAuth.EXTRA_STATE, auth.state);
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                mContext.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent.getExtras();
            if (extras == null || !extras.containsKey(SendAuth.EXTRA_ERR_CODE)) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = extras.getInt(SendAuth.EXTRA_ERR_CODE);
            resp.errStr = extras.getString(SendAuth.EXTRA_ERR_STR);
            resp.transaction = extras.getString(SendAuth.EXTRA_TRANSACTION);
            resp.openId = extras.getString(SendAuth.EXTRA_OPEN_ID);
            resp.code = extras.getString(SendAuth.EXTRA_CODE);
            resp.state = extras.getString(SendAuth.EXTRA_STATE);
            resp.url = extras.getString(SendAuth.EXTRA_URL);
            handler.onResp(resp);
            return true;
        }
    }
}
