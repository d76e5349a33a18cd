/*
 * Binds a phone number to the signed-in account and can also set a password. startActivity passes
 * a "true"/"false" string, and readIntentData turns it into isSetPassword. onInitView shows the
 * password field and its three-bar strength meter only in that mode. Tapping ok_btn runs
 * ensureUserInput, which stops at the first failed check. If all checks pass, it shows a shared
 * ProgressTip and posts a BindPhoneAction; success toasts and finishes, failure toasts the server
 * or result-code message. The static validators can also be used by other screens.
 */
package com.elsavia.hedantou.login;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bd.aide.lib.utils.IntentUtils;
import cn.bd.aide.lib.utils.StringUtils;
import cn.bd.aide.lib.utils.ToastUtils;

import com.elsavia.hedantou.ApiUtils;
import com.elsavia.hedantou.abs.AbsResponse;
import com.elsavia.hedantou.abs.AbsTitleActivity;
import com.elsavia.hedantou.common.view.ProgressTip;
import com.elsavia.hedantou.login.action.BindPhoneAction;
import com.elsavia.hedantou.provider.web.OnResponseListener;
import com.elsavia.hedantou.provider.web.ProtocolResponse;
import com.elsavia.hedantou.provider.web.ResultCode;
import com.elsavia.hedantou.view.VerifyCodeView;
import com.valdavel.hedantou.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BindMobileActivity extends AbsTitleActivity implements VerifyCodeView.OnGetCodeActionListener {
    private EditText mPhonetext;
    private EditText mCodetext;
    private EditText mPasswordText;
    private VerifyCodeView mCodeVrifybtn;
    private TextView mNextbtn;
    private ImageView mIndicateIv1;
    private ImageView mIndicateIv2;
    private ImageView mIndicateIv3;
    private TextView mPasswordIndicateTxt;

    private ProgressTip tip;
    private boolean isSetPassword;

    /**
     * Intent extra key for the mode flag. The value is a string, and only "true" (any case) turns
     * password mode on.
     */
    public static final String SET_PASSWORD = "set_passpword";

    public static void startActivity(Context ctx, String set) {
        IntentUtils.start_activity(ctx, BindMobileActivity.class, new Pair<>(SET_PASSWORD, set));
    }

    @Override
    protected String titleName() {
        return getString(R.string.bind_title);
    }

    @Override
    protected int resContentViewId() {
        return R.layout.activity_bindmobile_layout;
    }

    @Override
    protected void readIntentData() {
        // Boolean.parseBoolean returns false for null, so a missing extra means bind without a
        // password.
        isSetPassword = Boolean.parseBoolean(getIntent().getStringExtra(SET_PASSWORD));
    }

    @Override
    protected void onInitView(View self) {
        mPhonetext = (EditText) self.findViewById(R.id.phone_num_et);
        mCodetext = (EditText) self.findViewById(R.id.code_et);
        mPasswordText = (EditText) self.findViewById(R.id.password_et);
        mCodeVrifybtn = (VerifyCodeView) self.findViewById(R.id.code_btn);
        mPasswordIndicateTxt = (TextView) self.findViewById(R.id.password_indicate_txt);
        mIndicateIv1 = (ImageView) self.findViewById(R.id.password_indicate_image1);
        mIndicateIv2 = (ImageView) self.findViewById(R.id.password_indicate_image2);
        mIndicateIv3 = (ImageView) self.findViewById(R.id.password_indicate_image3);
        mNextbtn = (TextView) self.findViewById(R.id.ok_btn);

        mCodeVrifybtn.setOnGetCodeActionListener(this);

        // In non-password mode the field is GONE and ensureUserInput skips both password checks.
        if (isSetPassword) {
            mPasswordText.setVisibility(View.VISIBLE);
            mPasswordText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String password = s.toString();
                    // Strong: at least 6 characters with a letter, a digit and a non-word
                    // character. For example, "abc12!" is strong.
                    String passwordRuleStrong = "^(?=.{6,})(?=.*[a-zA-Z])(?=.*[0-9])(?=.*\\W).*$";
                    // Default: at least 6 characters containing any two of uppercase, lowercase,
                    // digit and non-word, covering all six pairs. For example, "abc123" matches
                    // here but fails the strong rule because it has no symbol.
                    String passwordRuleDefault = "^(?=.{6,})(((?=.*[A-Z])(?=.*[a-z]))|((?=.*[A-Z])(?=.*[0-9]))|((?=.*[A-Z])(?=.*\\W))|((?=.*[0-9])(?=.*\\W))|((?=.*[a-z])(?=.*\\W))|((?=.*[a-z])(?=.*[0-9]))).*$";
                    // Matches a string of any length, including empty, made of digits, ASCII
                    // letters and non-word characters. For example, "abc" is too short for the
                    // other rules and lands here.
                    String passwordRuleLow = "^([(0-9)(a-zA-Z)(\\W)]{0,})$";
                    // Rules are tried strongest first because every strong password also satisfies
                    // the default rule. In the reverse order, "abc12!" would be labelled default.
                    if (BindMobileActivity.passwordIntensity(password, passwordRuleStrong)) {
                        mPasswordIndicateTxt.setText(getString(R.string.reg_password_strong));
                        setIndicateIvBackGroundColor(R.color.head_bg_color, R.color.head_bg_color, R.color.head_bg_color);
                    } else if (BindMobileActivity.passwordIntensity(password, passwordRuleDefault)) {
                        mPasswordIndicateTxt.setText(getString(R.string.reg_password_default));
                        setIndicateIvBackGroundColor(R.color.head_bg_color, R.color.head_bg_color, R.color.text_hint_color);
                    } else if (BindMobileActivity.passwordIntensity(password, passwordRuleLow)) {
                        mPasswordIndicateTxt.setText(getString(R.string.reg_password_low));
                        setIndicateIvBackGroundColor(R.color.head_bg_color, R.color.text_hint_color, R.color.text_hint_color);
                    }

                    // This runs after the chain because an empty string matches the low rule. It
                    // overrides that result by resetting all bars to the background colour and
                    // clearing the label.
                    if (StringUtils.isEmptyOrNull(password)) {
                        setIndicateIvBackGroundColor(R.color.background, R.color.background, R.color.background);
                        mPasswordIndicateTxt.setText("");
                    }
                }
            });
        } else {
            mPasswordText.setVisibility(View.GONE);
        }

        // All three ids are registered, but onClick acts only on ok_btn.
        setClickable(self, R.id.code_btn, R.id.next_btn, R.id.ok_btn);
    }

    /**
     * head_bg_color marks a filled bar and text_hint_color an empty one: strong fills 3, default
     * 2, low 1. The bars are made visible here because ensurePasswordLength may have hidden them.
     */
    private void setIndicateIvBackGroundColor(int colorId_1, int colorId_2, int colorId_3) {
        mIndicateIv1.setVisibility(View.VISIBLE);
        mIndicateIv2.setVisibility(View.VISIBLE);
        mIndicateIv3.setVisibility(View.VISIBLE);
        mIndicateIv1.setBackgroundColor(ContextCompat.getColor(this, colorId_1));
        mIndicateIv2.setBackgroundColor(ContextCompat.getColor(this, colorId_2));
        mIndicateIv3.setBackgroundColor(ContextCompat.getColor(this, colorId_3));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ok_btn:
                bind();
                break;
        }
    }

    /**
     * Validation comes first, so the progress tip appears only when a request is actually sent.
     * The tip is created once and reused on later taps.
     */
    private void bind() {
        if (ensureUserInput()) {
            if (tip == null) {
                tip = new ProgressTip(this);
            }
            tip.show();
            startBind();
        }
    }

    private void startBind() {
        // Arguments go in the order phone, password, code. Outside password mode, the hidden
        // field's text is still passed. None of the values is trimmed here.
        onNewRequest(ApiUtils.postAsync(this, BindPhoneAction.newInstance(
                mPhonetext.getText().toString(),
                mPasswordText.getText().toString(),
                mCodetext.getText().toString()), new OnResponseListener<AbsResponse>() {
            @Override
            public void onSucceed(AbsResponse entity, ProtocolResponse response) {
                // The tip is dismissed before the toast, and finish() closes the screen only on
                // success.
                tip.dismiss();
                ToastUtils.show(BindMobileActivity.this, getString(R.string.bind_success));
                finish();
            }

            @Override
            public void onError(AbsResponse entity, ProtocolResponse response, ResultCode resultCode) {
                tip.dismiss();
                // A parsed entity supplies its error text. Otherwise resultCode.errorMsg is shown,
                // for example when no body was parsed.
                if (entity == null) {
                    ToastUtils.show(BindMobileActivity.this, resultCode.errorMsg);
                } else {
                    ToastUtils.show(BindMobileActivity.this, entity.error);
                }
            }
        }));
    }

    /**
     * Order of checks: phone, code present, code exactly 6 characters, then password present and
     * 6–20 characters only when isSetPassword. Each failing check produces its own message, and &&
     * stops there, so at most one error is reported.
     */
    private boolean ensureUserInput() {
        return doPhoneNumValidate(this, mPhonetext.getText().toString()) &&
                ensureNotEmpty(mCodetext.getText().toString(), R.string.reg_hint_code_num) &&
                ensureCodeLength(mCodetext.getText().toString(), R.string.toast_code_error) &&
                (
                        !isSetPassword ||
                                (
                                        ensureNotEmpty(mPasswordText.getText().toString(), R.string.toast_password_error) &&
                                                ensurePasswordLength(mPasswordText.getText().toString())
                                )
                );
    }

    private boolean ensureNotEmpty(String txt, int errorResId) {
        boolean ret = true;
        if (StringUtils.isEmptyOrNull(txt)) {
            ToastUtils.show(this, errorResId);
            ret = false;
        }
        return ret;
    }

    /**
     * Reads mPasswordText directly; lengths 6 to 20 inclusive pass. A failure is shown in the
     * strength label, not as a toast, and the three bars are hidden.
     */
    private boolean ensurePasswordLength(String txt) {
        boolean ret = true;
        if (mPasswordText.getText().toString().length() < 6 || mPasswordText.getText().toString().length() > 20) {
            mIndicateIv1.setVisibility(View.GONE);
            mIndicateIv2.setVisibility(View.GONE);
            mIndicateIv3.setVisibility(View.GONE);
            mPasswordIndicateTxt.setText(getString(R.string.reg_password_error));
            ret = false;
        }
        return ret;
    }

    private boolean ensureCodeLength(String txt, int errorResId) {
        boolean ret = true;
        // The code must be exactly 6 characters; "12345" or "1234567" both fail.
        if (mCodetext.getText().toString().length() != 6) {
            ToastUtils.show(this, errorResId);
            ret = false;
        }
        return ret;
    }

    /**
     * Static and takes any Context, so other screens can reuse it. Null, empty or the literal text
     * "null" (any case) give the "enter phone" prompt. Anything else that fails isMobileNO gives
     * the format error.
     */
    public static boolean doPhoneNumValidate(Context ctx, String phonenum) {
        boolean ret = true;
        if (phonenum == null || TextUtils.isEmpty(phonenum) || "null".equalsIgnoreCase(phonenum)) {
            ToastUtils.show(ctx, R.string.reg_hint_phone_num);
            ret = false;
        } else if (!isMobileNO(phonenum)) {
            ToastUtils.show(ctx, R.string.toast_phone_num_error);
            ret = false;
        }
        return ret;
    }

    /**
     * The rule is compiled on every call. matches() must cover the whole string, so the ^ and $
     * anchors in the rules are redundant but harmless.
     */
    public static boolean passwordIntensity(String password, String rule) {
        Pattern p = Pattern.compile(rule);
        Matcher m = p.matcher(password);
        return m.matches();
    }

    public static boolean isMobileNO(String mobiles) {
        // 11 digits: a leading 1, a second digit from 3 to 8, then 9 more. "13800000000" passes;
        // "12800000000" fails on the 2.
        String telRegex = "^1[345678][0-9]{9}$";
        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }


    @Override
    public byte getUseEncrypt() {
        return 1;
    }

    @Override
    public int getActionCode() {
        return ApiUtils.BIND_PHONE_CODE;
    }

    @Override
    public String getPhoneNumber() {
        // Trimmed here, whereas startBind sends the untrimmed field text.
        return mPhonetext.getText().toString().trim();
    }
}
