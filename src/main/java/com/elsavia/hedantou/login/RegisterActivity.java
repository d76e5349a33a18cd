/*
 * Collects a phone number, a verification code and a password and posts them to the server to
 * register an account. A text watcher grades the password as it is typed, testing the regular
 * expressions from strictest to loosest and colouring three indicator bars and a label to match.
 * Pressing next runs ensureUserInput, which stops at the first bad field, then shows a progress
 * tip and posts RegisterAction asynchronously. The response either toasts a server error or closes
 * the screen once a uid comes back. The activity also acts as the VerifyCodeView listener,
 * supplying the phone number, action code and encrypt flag.
 */
package com.elsavia.hedantou.login;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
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
import com.elsavia.hedantou.AppConfig;
import com.elsavia.hedantou.abs.AbsTitleActivity;
import com.elsavia.hedantou.common.view.ProgressTip;
import com.elsavia.hedantou.login.action.RegisterAction;
import com.elsavia.hedantou.login.response.RegisterResponse;
import com.elsavia.hedantou.provider.web.OnResponseListener;
import com.elsavia.hedantou.provider.web.ProtocolResponse;
import com.elsavia.hedantou.provider.web.ResultCode;
import com.elsavia.hedantou.view.VerifyCodeView;
import com.valdavel.hedantou.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends AbsTitleActivity implements
        VerifyCodeView.OnGetCodeActionListener{
    public static final String ARTICLE_URL = "http://help.example/helper-1-2.html";

    private EditText mPhonetext;
    private EditText mCodetext;
    private VerifyCodeView mCodeVrifybtn;
    private EditText mPasswordText;
    private ImageView mIndicateIv1;
    private ImageView mIndicateIv2;
    private ImageView mIndicateIv3;
    private TextView mPasswordIndicateTxt;
    private TextView mNextbtn;
    private TextView mHasAccountTv;
    private TextView mArticleTv;

    private ProgressTip tip;

    // 获取密码强度系数 正则表达式
    public static final String REGULAR_PASSWORD_STRONG_EXPRESSION = "^(?=.{6,})(?=.*[a-zA-Z])(?=.*[0-9])(?=.*\\W).*$";
    /**
     * The medium grade needs at least six characters with at least two of upper-case letter,
     * lower-case letter, digit and non-word character, so abc123 passes and abcdef does not. The
     * strong pattern above needs a letter, a digit and a non-word character together, as in
     * abc12!.
     */
    public static final String REGULAR_PASSWORD_DEFAULT_EXPRESSION = "^(?=.{6,})(((?=.*[A-Z])(?=.*[a-z]))|((?=.*[A-Z])(?=.*[0-9]))|((?=.*[A-Z])(?=.*\\W))|((?=.*[0-9])(?=.*\\W))|((?=.*[a-z])(?=.*\\W))|((?=.*[a-z])(?=.*[0-9]))).*$";
    /**
     * The character class lists digits, letters, parentheses and \W, which is everything outside
     * letters, digits and underscore. As a result, any string without an underscore matches, the
     * empty string included. A password holding an underscore that also fails both stricter
     * patterns leaves the indicators as they were.
     */
    public static final String REGULAR_PASSWORD_LOW_EXPRESSION = "^([(0-9)(a-zA-Z)(\\W)]{0,})$";

    private SpannableString span,msp = null;

    /**
     * 启动注册页面
     * @param activity
     */
    public static void startActivity(Activity activity){
        // The empty Pair array means no extras are passed.
        IntentUtils.start_activity(activity,RegisterActivity.class, new Pair[0]);
    }

    @Override
    protected String titleName() {
        return getString(R.string.reg);
    }

    @Override
    protected int resContentViewId() {
        return R.layout.activity_register_layout;
    }

    @Override
    protected void onInitView(View view) {
        mPhonetext = (EditText) view.findViewById(R.id.phone_num_et);
        mCodetext = (EditText) view.findViewById(R.id.code_et);
        mPasswordText = (EditText) view.findViewById(R.id.password_et);
        mCodeVrifybtn = (VerifyCodeView) view.findViewById(R.id.code_btn);
        mIndicateIv1 = (ImageView) view.findViewById(R.id.password_indicate_image1);
        mIndicateIv2 = (ImageView) view.findViewById(R.id.password_indicate_image2);
        mIndicateIv3 = (ImageView) view.findViewById(R.id.password_indicate_image3);
        mPasswordIndicateTxt = (TextView) view.findViewById(R.id.password_indicate_txt);
        mNextbtn = (TextView) view.findViewById(R.id.next_btn);

        mCodeVrifybtn.setOnGetCodeActionListener(this);

        mPasswordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String password = s.toString();
                //检查密码强度规则及进度条设置
                if (RegisterActivity.passwordIntensity(password, REGULAR_PASSWORD_STRONG_EXPRESSION)) {
                    mPasswordIndicateTxt.setText(getString(R.string.reg_password_strong));
                    setIndicateIvBackGroundColor(R.color.head_bg_color, R.color.head_bg_color, R.color.head_bg_color);
                } else if (RegisterActivity.passwordIntensity(password, REGULAR_PASSWORD_DEFAULT_EXPRESSION)) {
                    mPasswordIndicateTxt.setText(getString(R.string.reg_password_default));
                    setIndicateIvBackGroundColor(R.color.head_bg_color, R.color.head_bg_color, R.color.text_hint_color);
                } else if (RegisterActivity.passwordIntensity(password, REGULAR_PASSWORD_LOW_EXPRESSION)) {
                    mPasswordIndicateTxt.setText(getString(R.string.reg_password_low));
                    setIndicateIvBackGroundColor(R.color.head_bg_color, R.color.text_hint_color, R.color.text_hint_color);
                }

                // The low pattern matches an empty string, so an empty field first gets the low
                // grade. This check then overrides it, resetting all bars to the background colour
                // and clearing the label.
                if(StringUtils.isEmptyOrNull(password)) {
                    setIndicateIvBackGroundColor(R.color.background, R.color.background, R.color.background);
                    mPasswordIndicateTxt.setText("");
                }
            }
        });

        setClickable(view,R.id.code_btn,R.id.next_btn);
    }

    private void setIndicateIvBackGroundColor(int colorId_1, int colorId_2, int colorId_3) {
        // The bars are made visible on every call because ensureUserInput hides them on a length
        // error.
        mIndicateIv1.setVisibility(View.VISIBLE);
        mIndicateIv2.setVisibility(View.VISIBLE);
        mIndicateIv3.setVisibility(View.VISIBLE);
        mIndicateIv1.setBackgroundColor(ContextCompat.getColor(this,colorId_1));
        mIndicateIv2.setBackgroundColor(ContextCompat.getColor(this,colorId_2));
        mIndicateIv3.setBackgroundColor(ContextCompat.getColor(this,colorId_3));
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first, and only next_btn is dispatched here.
        super.onClick(v);
        switch (v.getId()){
            case R.id.next_btn:
                register();
                break;
        }
    }

    private void register() {
        if (ensureUserInput()) {
            // The progress tip is created once and reused on later attempts.
            if(tip == null) {
                tip = new ProgressTip(RegisterActivity.this);
            }
            tip.show();
            // The game and channel ids are read from AppConfig with 0 as the default and cast to
            // Integer. Phone, password and code are sent as typed, untrimmed.
            ApiUtils.postAsync(this, RegisterAction.newInstance(mPhonetext.getText().toString(),
                            mPasswordText.getText().toString(), mCodetext.getText().toString(),
                            (Integer) AppConfig.get(AppConfig.LOGIN_GAME_ID, 0),
                            (Integer) AppConfig.get(AppConfig.LOGIN_CHANNEL_ID, 0)),
                    new OnResponseListener<RegisterResponse>() {
                        @Override
                        public void onSucceed(RegisterResponse entity, ProtocolResponse response) {
                            if(tip!=null) {
                                tip.dismiss();
                            }
                            // Both checks can fire on one response: a server error is toasted
                            // whether or not a uid arrived. Only a uid above 0 counts as success,
                            // which toasts and closes the screen, while 0 or below leaves the form
                            // open for another try.
                            if(!StringUtils.isEmptyOrNull(entity.error)){
                                ToastUtils.show(RegisterActivity.this,entity.error);
                            }
                            if (entity.uid > 0) {
                                ToastUtils.show(RegisterActivity.this, R.string.toast_reg_success);
                                finish();
                            }
                        }

                        @Override
                        public void onError(RegisterResponse entity, ProtocolResponse response, ResultCode resultCode) {
                            if(tip!=null) {
                                tip.dismiss();
                            }
                            // Here entity may be null, unlike in onSucceed, where it is used
                            // without a check.
                            if(entity != null && !StringUtils.isEmptyOrNull(entity.error)){
                                ToastUtils.show(RegisterActivity.this,entity.error);
                            }
                        }
                    });
        }
    }

    private boolean ensureUserInput() {
        //判断手机号码是否合法
        if (!doPhoneNumValidate(this, mPhonetext.getText().toString())) {
            return false;
        }

        //验证验证码的输入是否为空
        if (!ensureNotEmpty(mCodetext.getText().toString(), R.string.reg_hint_code_num)) {
            return false;
        }
        // The code must be exactly six characters long, but its content is not checked, so 12a45b
        // passes here.
        if (mCodetext.getText().toString().length() != 6) {
            ToastUtils.show(this, R.string.toast_code_error);
            return false;
        }
        //确认密码不为空
        if (!ensureNotEmpty(mPasswordText.getText().toString(), R.string.toast_password_error)) {
            return false;
        }
        //密码长度6-20
        if (mPasswordText.getText().toString().length() < 6 || mPasswordText.getText().toString().length() > 20) {
            mIndicateIv1.setVisibility(View.GONE);
            mIndicateIv2.setVisibility(View.GONE);
            mIndicateIv3.setVisibility(View.GONE);
            mPasswordIndicateTxt.setText(getString(R.string.reg_password_error));
            return false;
        }
        return true;
    }

    private boolean ensureNotEmpty(String txt, int resId) {
        if (StringUtils.isEmptyOrNull(txt)) {
            ToastUtils.show(this, resId);
            return false;
        }
        return true;
    }

    @Override
    public byte getUseEncrypt() {
        return 1;
    }

    @Override
    public int getActionCode() {
        return ApiUtils.REG_PHONE_CODE;
    }

    @Override
    public String getPhoneNumber() {
        // The number is trimmed here, unlike the text that ensureUserInput validates and register
        // posts.
        return mPhonetext.getText().toString().trim();
    }

    public static boolean doPhoneNumValidate(Context ctx, String phoneNum){
        // 判断手机号码是否为空
        if (phoneNum == null || TextUtils.isEmpty(phoneNum) || "null".equalsIgnoreCase(phoneNum)) {
            ToastUtils.show(ctx, R.string.reg_hint_phone_num);
            return false;
        }
        else{
            // 判断手机号码是否符合规范
            if(!isMobileNO(phoneNum)){
                ToastUtils.show(ctx, R.string.toast_phone_num_error);
                return false;
            }
            else{
                return true;

            }
        }
    }

    /**
     *密码强度验证
     */
    public static boolean passwordIntensity(String password, String regular) {
        // The pattern is compiled on every call, and matches() requires the whole password to fit,
        // not just a part of it.
        Pattern p = Pattern.compile(regular);
        Matcher m = p.matcher(password);
        return m.matches();
    }

    /**
     * 手机号码格式校验
     */
    public static boolean isMobileNO(String mobiles) {
        // The number must have eleven digits: a leading 1, a second digit from 3 to 8, then nine
        // more. A number starting with 12, or one with only ten digits, fails.
        Pattern p = Pattern.compile("^1[345678][0-9]{9}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }
}
