/*
 * Runs the password-reset screen: the user types a phone number, an SMS verification code and a
 * new password, and a strength meter of three bars plus a label updates after every password edit.
 * Pressing the ok button runs ensureUserInput, which toasts the first failing check. Only when
 * every check passes does retrieve show a lazily created ProgressTip and post a
 * RetrievePasswordAction asynchronously. Its listener dismisses the tip and toasts the result. The
 * activity also acts as the VerifyCodeView's code-request listener, supplying the typed phone
 * number and the action code through its getters.
 */
package com.elsavia.hedantou.login;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.elsavia.hedantou.login.action.RetrievePasswordAction;
import com.elsavia.hedantou.login.dialog.UnbindDialog;
import com.elsavia.hedantou.provider.web.OnResponseListener;
import com.elsavia.hedantou.provider.web.ProtocolResponse;
import com.elsavia.hedantou.provider.web.ResultCode;
import com.elsavia.hedantou.view.VerifyCodeView;
import com.valdavel.hedantou.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description : 找回密码
 */
public class RetrievePasswordConfirmActivity extends AbsTitleActivity implements
        VerifyCodeView.OnGetCodeActionListener {

    public static void startActivity(Activity ctx) {
        IntentUtils.start_activity(ctx, RetrievePasswordConfirmActivity.class);
    }

    private EditText mPhoneNumEt;
    private EditText mCodeEt;
    private EditText mPasswordEt;
    private TextView mNextBtn;
    private TextView mEmailRetrieveBtn;
    private VerifyCodeView mVerifyCodeBtn;
    /**
     * Created on the first valid submit and reused afterwards; both callbacks null-check it before
     * dismissing.
     */
    private ProgressTip tip;
    private ImageView mIndicatorIv1;
    private ImageView mIndicatorIv2;
    private ImageView mIndicatorIv3;
    private TextView mPasswordIndicatorTxt;

    /** 强密码正则 */
    private static final String PASSWORD_STRONG_REGULAR = "^(?=.{6,})(?=.*[a-zA-Z])(?=.*[0-9])(?=.*\\W).*$";
    /** 中等密码正则 */
    private static final String PASSWORD_DEFAULT_REGULAR = "^(?=.{6,})(((?=.*[A-Z])(?=.*[a-z]))|((?=.*[A-Z])(?=.*[0-9]))|((?=.*[A-Z])(?=.*\\W))|((?=.*[0-9])(?=.*\\W))|((?=.*[a-z])(?=.*\\W))|((?=.*[a-z])(?=.*[0-9]))).*$";
    /** 弱密码正则 */
    private static final String PASSWORD_LOW_REGULAR = "^([(0-9)(a-zA-Z)(\\W)]{0,})$";

    @Override
    protected String titleName() {
        return getString(R.string.retrieve_title);
    }

    @Override
    protected int resContentViewId() {
        return R.layout.activity_retrieve_confirm_layout;
    }

    @Override
    protected void onInitView(View content) {
        mPhoneNumEt = (EditText) content.findViewById(R.id.phone_num_et);
        mCodeEt = (EditText) content.findViewById(R.id.code_et);
        mPasswordEt = (EditText) content.findViewById(R.id.password_et);
        mNextBtn = (TextView) content.findViewById(R.id.ok_btn);
        mEmailRetrieveBtn = (TextView) content.findViewById(R.id.email_btn);
        mVerifyCodeBtn = (VerifyCodeView) content.findViewById(R.id.code_btn);
        mIndicatorIv1 = (ImageView) content.findViewById(R.id.password_indicate_image1);
        mIndicatorIv2 = (ImageView) content.findViewById(R.id.password_indicate_image2);
        mIndicatorIv3 = (ImageView) content.findViewById(R.id.password_indicate_image3);
        mPasswordIndicatorTxt = (TextView) content.findViewById(R.id.password_indicate_txt);

        // With this registered, the verify-code button gets the phone number, action code and
        // encrypt flag from the getters at the end of this class.
        mVerifyCodeBtn.setOnGetCodeActionListener(this);
        mPasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = s.toString();

                // Patterns are tried from strictest to loosest, so the first match wins. 'abc12!'
                // is strong (6+ chars, a letter, a digit, a non-word char) and gets three filled
                // bars. 'abc123' is medium (6+ chars with two of upper, lower, digit, symbol) and
                // gets two. 'abc12' is only 5 chars, so it falls to low and gets one. A string
                // with '_' that fails strong and medium also fails low, and the bars keep their
                // previous state.
                if (passwordIntensity(password, PASSWORD_STRONG_REGULAR)){
                    mPasswordIndicatorTxt.setText(getString(R.string.reg_password_strong));
                    setIndicateIvBackGroundColor(R.color.head_bg_color,R.color.head_bg_color,R.color.head_bg_color);
                }else if (passwordIntensity(password, PASSWORD_DEFAULT_REGULAR)){
                    mPasswordIndicatorTxt.setText(getString(R.string.reg_password_default));
                    setIndicateIvBackGroundColor(R.color.head_bg_color,R.color.head_bg_color,R.color.text_hint_color);
                }else if (passwordIntensity(password,PASSWORD_LOW_REGULAR)){
                    mPasswordIndicatorTxt.setText(getString(R.string.reg_password_low));
                    setIndicateIvBackGroundColor(R.color.head_bg_color,R.color.text_hint_color,R.color.text_hint_color);
                }

                // Runs after the chain because the empty string matches the low pattern ({0,}).
                // This replaces that one-bar result with background-colored bars and an empty
                // label.
                if (StringUtils.isEmptyOrNull(password)){
                    setIndicateIvBackGroundColor(R.color.background, R.color.background, R.color.background);
                    mPasswordIndicatorTxt.setText("");
                }

            }
        });
        this.setClickable(content, R.id.ok_btn, R.id.email_btn);
    }

    /**
     * Makes all three bars visible again, which undoes the hiding done by ensureUserInput, and
     * colors each one from a color resource id via ContextCompat.
     */
    private void setIndicateIvBackGroundColor(int colorId_1, int colorId_2, int colorId_3) {
        mIndicatorIv1.setVisibility(View.VISIBLE);
        mIndicatorIv2.setVisibility(View.VISIBLE);
        mIndicatorIv3.setVisibility(View.VISIBLE);

        mIndicatorIv1.setBackgroundColor(ContextCompat.getColor(this, colorId_1));
        mIndicatorIv2.setBackgroundColor(ContextCompat.getColor(this, colorId_2));
        mIndicatorIv3.setBackgroundColor(ContextCompat.getColor(this, colorId_3));

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ok_btn:
                retrieve();
                break;
            case R.id.email_btn:
                // The email route opens an UnbindDialog in its retrieve mode instead of submitting
                // the form.
                UnbindDialog dialog = new UnbindDialog(this, UnbindDialog.RETRIEVE_ACTION_TYPE, this);
                dialog.show();
                break;
        }
    }

    private void retrieve() {
        if (this.ensureUserInput()) {
            if (tip == null) {
                tip = new ProgressTip(this);
            }
            tip.show();
            // parseInt runs only after the code was checked to be exactly 6 characters. Non-digit
            // text would make it throw, and a code such as 012345 is sent as 12345.
            ApiUtils.postAsync(this, RetrievePasswordAction.newInstance(mPhoneNumEt.getText().toString(),
                    mPasswordEt.getText().toString(), Integer.parseInt(mCodeEt.getText().toString())), new OnResponseListener<AbsResponse>() {
                @Override
                public void onSucceed(AbsResponse entity, ProtocolResponse response) {
                    if (RetrievePasswordConfirmActivity.this.tip != null) {
                        RetrievePasswordConfirmActivity.this.tip.dismiss();
                    }
                    // The success callback can still carry a server error string. Either way a
                    // toast is shown and the screen closes.
                    if (!StringUtils.isEmptyOrNull(entity.error)) {
                        ToastUtils.show(RetrievePasswordConfirmActivity.this, entity.error);
                    } else {
                        ToastUtils.show(RetrievePasswordConfirmActivity.this, R.string.retrieve_password_success);
                    }
                    RetrievePasswordConfirmActivity.this.finish();
                }

                @Override
                public void onError(AbsResponse entity, ProtocolResponse response, ResultCode resultCode) {
                    if (RetrievePasswordConfirmActivity.this.tip != null) {
                        RetrievePasswordConfirmActivity.this.tip.dismiss();
                    }
                    // entity may be null here, so the ResultCode message is the fallback. The
                    // screen stays open so the user can try again.
                    if (entity != null && !StringUtils.isEmptyOrNull(entity.error)) {
                        ToastUtils.show(RetrievePasswordConfirmActivity.this, entity.error);
                    } else {
                        ToastUtils.show(RetrievePasswordConfirmActivity.this, resultCode.errorMsg);
                    }
                }
            }

            );
        }

    }

    /**
     * Checks run in order and stop at the first failure: phone, non-empty code, code length of
     * exactly 6, non-empty password, then password length. Each failure except the last toasts its
     * own message.
     */
    private boolean ensureUserInput() {
        boolean result = false;
        if (doPhoneNumValidate(this, mPhoneNumEt.getText().toString())
                && this.ensureNotEmpty(mCodeEt.getText().toString(), R.string.reg_hint_code_num)) {
            if (mCodeEt.getText().toString().length() != 6) {
                ToastUtils.show(this, R.string.toast_code_error);
            } else if (this.ensureNotEmpty(mPasswordEt.getText().toString(), R.string.toast_password_error)) {
                // A password outside 6 to 20 characters (for example 5 or 21) gets no toast.
                // Instead the bars are hidden and the label shows the error until the next
                // password edit that matches a pattern.
                if (mPasswordEt.getText().toString().length()<6||mPasswordEt.getText().toString().length()>20){
                    mIndicatorIv1.setVisibility(View.GONE);
                    mIndicatorIv2.setVisibility(View.GONE);
                    mIndicatorIv3.setVisibility(View.GONE);
                    mPasswordIndicatorTxt.setText(getString(R.string.reg_password_error));
                }else {
                    result = true;
                }

            }
        }
        return result;
    }

    private boolean ensureNotEmpty(String txt, int resId) {
        boolean result;
        if (StringUtils.isEmptyOrNull(txt)) {
            ToastUtils.show(this, resId);
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Null, empty and the literal text "null" (any case) get the empty-number prompt. A bad format
     * gets the format toast. The method returns true only when both checks pass.
     */
    public static boolean doPhoneNumValidate(Context ctx, String phoneNum) {
        boolean result = false;
        if (phoneNum == null || TextUtils.isEmpty(phoneNum) || "null".equalsIgnoreCase(phoneNum)) {
            ToastUtils.show(ctx, R.string.reg_hint_phone_num);
        } else if (!isMobileNO(phoneNum)) {
            ToastUtils.show(ctx, R.string.toast_phone_num_error);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 检查匹配密码强度
     */
    public static boolean passwordIntensity(String password, String regular) {
        // The pattern is compiled on each call, so up to three times per keystroke. matches()
        // requires the whole password to fit the pattern.
        Pattern pattern = Pattern.compile(regular);
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }

    public static boolean isMobileNO(String mobiles) {
        // Accepts exactly 11 digits: a 1, then a digit from 3 to 8, then nine more. For example,
        // 13812345678 passes, while 12812345678 and any 10-digit number fail.
        Pattern pattern = Pattern.compile("^1[345678][0-9]{9}$");
        Matcher matcher = pattern.matcher(mobiles);
        return matcher.matches();
    }

    @Override
    public String getPhoneNumber() {
        // Returns whatever is currently typed, without any format check.
        return mPhoneNumEt.getText().toString();
    }

    @Override
    public int getActionCode() {
        return ApiUtils.RETRIEVE_PASSWORD_CODE;
    }

    @Override
    public byte getUseEncrypt() {
        return 1;
    }
}
