/*
 * Runs WeChat sign-in for a caller that waits for a result. onCreate registers the app with the
 * WeChat SDK and sends an auth request, or finishes with RESULT_CANCELED when WeChat is not
 * installed. onResume reads the code held by AccountManager: a user-cancel code finishes with
 * RESULT_CANCELED, and any other code is exchanged through WeChatLoginAction. A successful
 * exchange returns the access token to the caller as the "token" extra.
 */
package com.elsavia.hedantou.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import cn.bd.aide.lib.utils.ToastUtils;

import com.elsavia.hedantou.ApiUtils;
import com.elsavia.hedantou.Constant;
import com.elsavia.hedantou.abs.AbsActivity;
import com.elsavia.hedantou.account.AccountManager;
import com.elsavia.hedantou.login.action.WeChatLoginAction;
import com.elsavia.hedantou.login.response.PassportLoginResponse;
import com.elsavia.hedantou.provider.web.OnResponseListener;
import com.elsavia.hedantou.provider.web.ProtocolResponse;
import com.elsavia.hedantou.provider.web.ResultCode;
import com.valdavel.hedantou.R;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatLoginActivity extends AbsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 发起微信请求
        this.requestWeChatLogin();
    }

    @Override
    protected void initView() {
    }

    private void requestWeChatLogin() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, Constant.WECHAT_APP_ID, true);
        api.registerApp(Constant.WECHAT_APP_ID);

        if (api.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = Constant.SCOPE;
            // The state field carries the login action constant, which comes back with the WeChat
            // response.
            req.state = Constant.WECHAT_LOGIN_ACTION;
            api.sendReq(req);
            ToastUtils.show(this, R.string.start_wechat_login);
        } else {
            ToastUtils.show(this, R.string.can_not_find_wechat);
            this.setResult(Activity.RESULT_CANCELED);
            this.finish();
        }
    }

    private void doWeChatLogin(String code) {
        ApiUtils.postAsync(this, WeChatLoginAction.newInstance(code), new OnResponseListener<PassportLoginResponse>() {
            @Override
            public void onSucceed(PassportLoginResponse entity, ProtocolResponse response) {
                Intent data = new Intent();
                // The caller reads the token from the "token" extra of this result intent.
                data.putExtra("token", entity.access_token);
                setResult(Activity.RESULT_OK, data);
                finish();
            }

            @Override
            public void onError(PassportLoginResponse entity, ProtocolResponse response, ResultCode resultCode) {
                // Any failure reaches the caller only as a cancel; no toast is shown here.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs before WeChat has answered, so a null code means nothing has arrived
        // and the screen keeps waiting.
        String code = AccountManager.getInstance().getWeChatCode();
        if (code != null) {
            // The SDK's user-cancel error code, compared as a decimal string, marks a cancel
            // instead of an auth code.
            if (code.equals(String.valueOf(BaseResp.ErrCode.ERR_USER_CANCEL))) {
                this.setResult(Activity.RESULT_CANCELED);
                this.finish();
            } else {
                this.doWeChatLogin(code);
            }
        }
    }
}
