/*
 * Login screen offering account/password login, a one-tap key login, and QQ or WeChat login
 * through child activities. Server logins post an action through ApiUtils.postAsync with game and
 * channel ids read from AppConfig (default 0). On success each path stores an AccountToken via
 * AccountManager and calls onLoginSuccess, which hands the token back to the caller. QQ and WeChat
 * results arrive in onActivityResult as a token that webQQTo18183 exchanges for a LoginResponse.
 * Failures toast the server error text, or the result-code message when there is none. tip is a
 * lazily created progress dialog shared across requests and dismissed in onDestroy.
 */
package com.elsavia.hedantou.login;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bd.aide.lib.utils.StringUtils;
import cn.bd.aide.lib.utils.ToastUtils;

import com.elsavia.hedantou.ApiUtils;
import com.elsavia.hedantou.AppConfig;
import com.elsavia.hedantou.abs.AbsResponse;
import com.elsavia.hedantou.abs.AbsTitleActivity;
import com.elsavia.hedantou.account.AccountManager;
import com.elsavia.hedantou.account.AccountToken;
import com.elsavia.hedantou.account.LoginResponse;
import com.elsavia.hedantou.common.view.ProgressTip;
import com.elsavia.hedantou.login.action.DirtyLoginAction;
import com.elsavia.hedantou.login.action.KeyLoginAction;
import com.elsavia.hedantou.login.action.LoginAction;
import com.elsavia.hedantou.login.action.QQWXSecondLoginAction;
import com.elsavia.hedantou.provider.web.OnResponseListener;
import com.elsavia.hedantou.provider.web.ProtocolResponse;
import com.elsavia.hedantou.provider.web.ResultCode;
import com.valdavel.hedantou.R;

public class LoginActivity extends AbsTitleActivity {
    private EditText mPassportName;
    private EditText mPassword;
    private ImageView mDeletePswbtn;
    private ImageView mPswVisablebtn;
    private TextView mFogetPswbtn;

    private TextView mLoginbtn;
    private TextView mPhoneLoginbtn;
    private LinearLayout mQQLoginbtn;
    /**
     * Flipped by setInputType on each tap of visable_btn.
     */
    private boolean isVisable = true;
    private ProgressTip tip;

    /**
     * Request codes that tell onActivityResult which child activity returned.
     */
    private static final int REQUEST_WEBQQ = 1;
    private static final int REQUEST_WECHAT = 2;

    @Override
    protected String titleName() {
        return getString(R.string.login);
    }

    @Override
    protected int resContentViewId() {
        return R.layout.activity_login_layout;
    }

    @Override
    protected void onInitView(View self) {
        mPassportName = (EditText) self.findViewById(R.id.passport_name_et);
        mPassword = (EditText) self.findViewById(R.id.psw_et);
        mLoginbtn = (TextView) self.findViewById(R.id.login_btn);
        mPhoneLoginbtn = (TextView) self.findViewById(R.id.phone_fast_login_btn);
        mFogetPswbtn = (TextView) self.findViewById(R.id.foget_psw_btn);
        mDeletePswbtn = (ImageView) self.findViewById(R.id.delete_psw_btn);
        mPswVisablebtn = (ImageView) self.findViewById(R.id.visable_btn);
        mQQLoginbtn = (LinearLayout) self.findViewById(R.id.qq_login_btn);

        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so a whitespace-only password counts as empty. INVISIBLE
                // hides the button but keeps its space, so the layout does not shift.
                String password = s.toString().trim();
                if (!StringUtils.isEmptyOrNull(password)) {
                    mDeletePswbtn.setVisibility(View.VISIBLE);
                } else {
                    mDeletePswbtn.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Looked up on the activity rather than on self, so the back button may sit in the base
        // class's title bar.
        findViewById(R.id.head_back_btn).setVisibility(View.VISIBLE);
        // passport_name_et and psw_et are registered but have no case in onClick, so their clicks
        // only reach super.onClick.
        setClickable(self, R.id.passport_name_et, R.id.psw_et, R.id.login_btn, R.id.phone_fast_login_btn, R.id.wechat_login_btn, R.id.foget_psw_btn, R.id.delete_psw_btn, R.id.visable_btn, R.id.qq_login_btn, R.id.simple_login_btn);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.delete_psw_btn:
                String password = mPassword.getText().toString();
                // setText("") fires the watcher above, which hides this button again.
                if (!StringUtils.isEmptyOrNull(password)) {
                    mPassword.setText("");
                }
                break;
            case R.id.visable_btn:
                setInputType();
                break;
            case R.id.login_btn:
                login();
                break;
            case R.id.simple_login_btn:
                keyLogin();
                break;
            case R.id.phone_fast_login_btn:
                RegisterActivity.startActivity(this);
                break;
            case R.id.foget_psw_btn:
                RetrievePasswordConfirmActivity.startActivity(this);
                break;
            case R.id.qq_login_btn:
                loginWebQQ();
                break;
            case R.id.wechat_login_btn:
                loginWeChat();
                break;
        }
    }

    private void login() {
        if (ensureUserInput()) {

            // A local constant false, so the LoginAction request path runs; mockLogin is reached
            // only if this is set to true.
            boolean isDebug = false;

            if (isDebug) {
                mockLogin();
            } else {
                // Sends name and password untrimmed. The AppConfig values are cast to int, with 0
                // used when no id is stored.
                onNewRequest(ApiUtils.postAsync(this, LoginAction.newInstance(mPassportName.getText().toString(), mPassword.getText().toString(),
                        (int) AppConfig.get(AppConfig.LOGIN_GAME_ID, 0), (int) AppConfig.get(AppConfig.LOGIN_CHANNEL_ID, 0)), new OnResponseListener<LoginResponse>() {

                    @Override
                    public void onSucceed(final LoginResponse entity, ProtocolResponse response) {
                        AccountManager.getInstance().loginAccount(AccountToken.from(entity));
                        onLoginSuccess(AccountToken.from(entity));
                    }

                    @Override
                    public void onError(LoginResponse entity, ProtocolResponse response, ResultCode resultCode) {
                        // Falls back to resultCode.errorMsg when no entity was parsed or its error
                        // text is empty.
                        if (entity == null || TextUtils.isEmpty(entity.error)){
                            ToastUtils.show(LoginActivity.this,resultCode.errorMsg);
                        } else {
                            ToastUtils.show(LoginActivity.this, entity.error);
                        }
                    }
                }));
            }
        }
    }

    /**
     * Posts DirtyLoginAction and, on success, completes login with the token from the
     * LoginResponse passed in, not the new reply. On failure, it logs the account out through
     * AccountManager before showing the error.
     */
    private void dirtyLogin(final LoginResponse login) {
        onNewRequest(ApiUtils.postAsync(this, DirtyLoginAction.newInstance(), new OnResponseListener<AbsResponse>() {

            @Override
            public void onSucceed(AbsResponse entity, ProtocolResponse response) {
                onLoginSuccess(AccountToken.from(login));
            }

            @Override
            public void onError(AbsResponse entity, ProtocolResponse response, ResultCode resultCode) {
                AccountManager.getInstance().logout(LoginActivity.this);
                if (entity == null || TextUtils.isEmpty(entity.error)){
                    ToastUtils.show(LoginActivity.this,resultCode.errorMsg);
                } else {
                    ToastUtils.show(LoginActivity.this, entity.error);
                }
            }
        }));
    }

    private void keyLogin() {
        // Sends only the game and channel ids, no username or password.
        onNewRequest(ApiUtils.postAsync(this, KeyLoginAction.newInstance((int) AppConfig.get(AppConfig.LOGIN_GAME_ID, 0), (int) AppConfig.get(AppConfig.LOGIN_CHANNEL_ID, 0)), new OnResponseListener<LoginResponse>() {
            @Override
            public void onSucceed(final LoginResponse entity, ProtocolResponse response) {
                AccountManager.getInstance().loginAccount(AccountToken.from(entity));
                onLoginSuccess(AccountToken.from(entity));
            }

            @Override
            public void onError(LoginResponse entity, ProtocolResponse response, ResultCode resultCode) {
                if (entity == null || TextUtils.isEmpty(entity.error)){
                    ToastUtils.show(LoginActivity.this,resultCode.errorMsg);
                } else {
                    ToastUtils.show(LoginActivity.this, entity.error);
                }
            }
        }));
    }

    /**
     * Builds a token with only the fixed token field set and skips the server entirely.
     */
    private void mockLogin() {
        AccountToken token = new AccountToken();
        token.token = "123456";
        onLoginSuccess(token);
    }

    /**
     * Every login path ends here. The token is stored, returned under the "token" extra with
     * RESULT_OK, and the screen finishes.
     */
    protected void onLoginSuccess(AccountToken token) {
        //登录成功，保存账户
        AccountManager.getInstance().loginAccount(token);
        Intent data = new Intent();
        // putExtra accepts AccountToken only because it is Parcelable or Serializable; the caller
        // reads it back under "token".
        data.putExtra("token", token);
        setResult(RESULT_OK, data);
        finish();
    }

    private boolean ensureNotEmpty(String txt, int errorResId) {
        boolean ret = true;
        if (StringUtils.isEmptyOrNull(txt)) {
            ToastUtils.show(this, errorResId);
            ret = false;
        }
        return ret;
    }

    private boolean ensureUserInput() {
        // The username is checked first; the password message appears only once a username is
        // present.
        return ensureNotEmpty(mPassportName.getText().toString(), R.string.login_username_error_not_empty) &&
                ensureNotEmpty(mPassword.getText().toString(), R.string.login_password_not_empty);
    }

    private void setInputType() {
        // Trace: isVisable true (masked) → HideReturns shows the text, isVisable becomes false,
        // and the "show" icon is set. The next tap reverses all three.
        mPassword.setTransformationMethod(isVisable ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        isVisable = !isVisable;
        // isVisable is true while the password is masked
        mPswVisablebtn.setImageResource(isVisable ? R.drawable.btn_password_hide : R.drawable.btn_password_show);
        // Moves the cursor to the end, since swapping the transformation can reset the selection.
        mPassword.setSelection(mPassword.getText().length());
    }

    private void loginWebQQ() {
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, LoginWebQQActivity.class);
        // The QQ token comes back in onActivityResult under REQUEST_WEBQQ.
        startActivityForResult(intent, REQUEST_WEBQQ);
    }

    private void loginWeChat() {
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, WeChatLoginActivity.class);
        // The WeChat token comes back in onActivityResult under REQUEST_WECHAT.
        startActivityForResult(intent, REQUEST_WECHAT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // tip is null until a QQ or WeChat exchange has run; dismissing it prevents a dialog
        // outliving the window.
        if (tip != null) {
            tip.dismiss();
        }
    }

    private void webQQTo18183(String access_token) {
        if (tip == null) {
            tip = new ProgressTip(this);
        }
        tip.show();
        // Used for both QQ and WeChat tokens. The tip is dismissed in both callbacks; on success
        // that happens after onLoginSuccess has already called finish().
        ApiUtils.postAsync(this, QQWXSecondLoginAction.newInstance(access_token,(int) AppConfig.get(AppConfig.LOGIN_GAME_ID, 0), (int) AppConfig.get(AppConfig.LOGIN_CHANNEL_ID, 0)), new OnResponseListener<LoginResponse>() {
            @Override
            public void onSucceed(LoginResponse entity, ProtocolResponse response) {
                AccountManager.getInstance().loginAccount(AccountToken.from(entity));
                onLoginSuccess(AccountToken.from(entity));
                tip.dismiss();
            }

            @Override
            public void onError(LoginResponse entity, ProtocolResponse response, ResultCode resultCode) {
                if (entity == null || TextUtils.isEmpty(entity.error)){
                    ToastUtils.show(LoginActivity.this,resultCode.errorMsg);
                } else {
                    ToastUtils.show(LoginActivity.this, entity.error);
                }
                tip.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_WEBQQ:
                // data.getExtras() is read only on RESULT_OK; a cancelled child shows the failure
                // toast without touching data.
                if (resultCode == RESULT_OK) {
                    String access_token = data.getExtras().getString("access_token");
                    if (!StringUtils.isEmptyOrNull(access_token)) {
                        webQQTo18183(access_token);
                    } else {
                        ToastUtils.show(this, R.string.login_qq_failure);
                    }
                } else {
                    ToastUtils.show(this, R.string.login_qq_failure);
                }
                break;
            case REQUEST_WECHAT:
                if (resultCode == RESULT_OK) {
                    // The WeChat child returns its token under "token", unlike the QQ child's
                    // "access_token"; both are then exchanged the same way.
                    String access_token = data.getExtras().getString("token");
                    if (!StringUtils.isEmptyOrNull(access_token)) {
                        webQQTo18183(access_token);
                    } else {
                        ToastUtils.show(this, R.string.login_wechat_failure);
                    }
                } else {
                    ToastUtils.show(this, R.string.login_wechat_failure);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Default back handling finishes without setResult, so the caller receives RESULT_CANCELED
        // and no token.
        super.onBackPressed();
    }
}
