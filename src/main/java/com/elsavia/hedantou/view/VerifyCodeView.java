/*
 * A button view that requests a mobile verification code for a phone number and then locks itself
 * for a 120-second countdown. On click it pulls the phone number, action code and encryption flag
 * from an OnGetCodeActionListener. It checks the number against a mobile-number pattern, shows a
 * progress tip and posts GetCommonMobileCodeAction asynchronously. On success a Runnable on the
 * view's Handler redraws the button each second through reflush, which blocks clicks while the
 * count is positive and restores the button when it runs out. Detaching pauses that chain and
 * attaching resumes it.
 */
package com.elsavia.hedantou.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bd.aide.lib.utils.StringUtils;
import cn.bd.aide.lib.utils.ToastUtils;

import com.elsavia.hedantou.ApiUtils;
import com.elsavia.hedantou.common.view.ProgressTip;
import com.elsavia.hedantou.login.action.GetCommonMobileCodeAction;
import com.elsavia.hedantou.login.response.GetRegisterMobileCodeRespone;
import com.elsavia.hedantou.provider.web.OnResponseListener;
import com.elsavia.hedantou.provider.web.ProtocolResponse;
import com.elsavia.hedantou.provider.web.ResultCode;
import com.valdavel.hedantou.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerifyCodeView extends LinearLayout{
    private TextView mCodeBtn;
    private String phoneNum;
    private OnGetCodeActionListener mOnActionListener;
    private OnClickCallBack mOnClickCallBack;
    private ProgressTip tip = null;
    /**
     * Seconds left: set to 120 when a countdown starts, positive while the button is locked, and
     * below zero once the tick chain has stopped.
     */
    private int downCount = 0;
    private Context mCtx;
    private byte useEncrypt;
    private int action_code;
    public static final int REG_TYPE = 1;
    public static final String REG_TYPE_VAL = "reg";
    public static final int RETRIEVE_PSW_TYPE = 2;
    public static final String RETRIEVE_PSW_TYPE_VAL = "repwd";
    public static final int BIND_UNBIND_TYPE =3;
    public static int CURRENT_TYPE =0;
    private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		
    		
    	}
    };

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_vericode_layout, this, true);
        mCtx = context;
    }

    public VerifyCodeView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_vericode_layout, this, true);
        mCtx = context;
        // Made in code, not by an inflater: nothing else calls onFinishInflate.
        onFinishInflate();
    }
    
    /**
     * The whole string must match: a 1, one digit from 3 to 8, then nine digits, 11 characters in
     * all.
     */
    public static final String REGULAR_PHONE_EXPRESSION = "^1[345678][0-9]{9}$";
    /**
     * 验证手机号合法性
     * @return true 合法， false不合法
     */
    public boolean isMobileNo(String phoneNumber){  
    	// The pattern is compiled on each call; matches() needs the whole input to fit, so
    	// "13812345678" passes while "23812345678" or a 12-digit number fails.
    	Pattern p = Pattern.compile(REGULAR_PHONE_EXPRESSION);
        Matcher m = p.matcher(phoneNumber);  
        return m.matches();  
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // reflush later sets this listener to null during a countdown and installs a new one when
        // the count runs out.
        mCodeBtn = (TextView) findViewById(R.id.verify_code_btn);
        mCodeBtn.setOnClickListener(new CodeButtonClickListener());
    }
    
    public void setOnGetCodeActionListener(OnGetCodeActionListener l) {
        mOnActionListener = l;
    }
    public void setOnClickCallBack(OnClickCallBack  l){
    	this.mOnClickCallBack=l;
    }
    public static interface OnGetCodeActionListener {
        String getPhoneNumber();
        byte getUseEncrypt();
        int getActionCode();
    }
    public static interface OnClickCallBack{
    	void timeOutBefore();
    	void timeOutAfter();
    }
    private class CodeButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // With no action listener a click does nothing. The three values are read fresh on
            // each click, so a request uses whatever the listener returns at that moment.
            if (mOnActionListener != null) {
                phoneNum = mOnActionListener.getPhoneNumber();
                action_code = mOnActionListener.getActionCode();
                useEncrypt = mOnActionListener.getUseEncrypt();
                getVerificationCode();
            }
            
        }
        
    }
    
    /**
     * Returns true only for a non-empty number that matches REGULAR_PHONE_EXPRESSION; an empty
     * number shows the resId toast and a bad format shows the format error.
     */
    private boolean ensureNotEmpty(String txt, int resId) {
        if (StringUtils.isEmptyOrNull(txt)) {
            ToastUtils.show(mCtx, resId);
        } else{
        	if(!isMobileNo(phoneNum)){
        		ToastUtils.show(mCtx, R.string.reg_phone_number_validate_error);
        		return false;
        	}
            return true;
        }
        return false;
    }
    
    private void getVerificationCode() {
        if (ensureNotEmpty(phoneNum, R.string.reg_hint_phone_num)) {
        	//显示进程
        	if(tip==null){
        		tip = new ProgressTip(mCtx);
        	}
        	
        	// A request is sent, and the tip shown, only for a positive action code.
        	if(action_code>0){
        		tip.show();
        		ApiUtils.postAsync(getContext(),
        				GetCommonMobileCodeAction.newInstance(action_code, phoneNum, useEncrypt), new OnResponseListener<GetRegisterMobileCodeRespone>(){

							@Override
							public void onSucceed(GetRegisterMobileCodeRespone entity,
									ProtocolResponse response) {
								if(tip!=null){
									tip.dismiss();
								}
								// An error text in a successful response is shown, but the
								// countdown still starts below.
								if(!StringUtils.isEmptyOrNull(entity.error))
									ToastUtils.show(getContext(), entity.error);
								if(tip!=null){
									tip.dismiss();
								}
								
								mCodeBtn.setTextColor(getResources().getColor(R.color.text_code_color));
				            	mCodeBtn.setBackgroundResource(R.drawable.bg_round_gray_rect);
				            	// timeOutBefore runs before the count is set and timeOutAfter
				            	// right after the chain is posted, both before the first tick.
				            	if(mOnClickCallBack!=null){
				            		mOnClickCallBack.timeOutBefore();
				            	}
				            	downCount = 120;
				            	// Removing pending ticks first keeps a single chain when a new
				            	// code arrives mid-countdown. The first tick comes after 10 ms, so
				            	// 120 appears almost at once.
				            	handler.removeCallbacks(runnable);
				            	handler.postDelayed(runnable, 10);
				            	
				            	if(mOnClickCallBack!=null){
				            		mOnClickCallBack.timeOutAfter();
				            	}
				            	
							}

							@Override
							public void onError(
									GetRegisterMobileCodeRespone entity,
									ProtocolResponse response, ResultCode resultCode) {
								if(tip!=null){
									tip.dismiss();
								}
								// With no parsed entity the message comes from the result code.
								// The button is not locked after an error, so another request can
								// be made straight away.
								if(entity==null)
									ToastUtils.show(getContext(), resultCode.errorMsg);
								else
									ToastUtils.show(getContext(), entity.error);
								

							}
        			
        		});
        	}
        	
        	
        	
        }
    }
    
    /**
     * The parameter hides the field, and callers pass the field's value. At zero or below the
     * button gets a new click listener and its idle text and colours back. Above zero, clicks are
     * removed and the countdown string resource is filled with the number and drawn in white.
     */
    private void reflush(int downCount){
    	if (downCount<=0) {
    		mCodeBtn.setOnClickListener(new CodeButtonClickListener());
        	mCodeBtn.setText(R.string.reg_get_code_txt);
        	mCodeBtn.setTextColor(getResources().getColor(R.color.head_bg_color));
        	mCodeBtn.setBackgroundResource(R.drawable.bg_round_white_rect);
		}else {
			mCodeBtn.setOnClickListener(null);
        	String validate = String.valueOf(downCount);
        	validate = String.format(getResources().getString(R.string.reg_phone_count_down), validate);
        	SpannableString result = new SpannableString(validate);
        	int color = getResources().getColor(cn.bd.aide.lib.R.color.white);
        	result.setSpan(new ForegroundColorSpan(color), 0, validate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        	mCodeBtn.setText(result);
		}
    }
    
    /** A countdown left when the view was taken off the window goes on when it is back. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (downCount > 0) {
            handler.post(runnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending ticks are dropped so the chain stops while the view is off the window; downCount
        // keeps its value for onAttachedToWindow.
        handler.removeCallbacks(runnable);
        super.onDetachedFromWindow();
    }

    private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// Traced from 120: each run draws the count, and the post-decrement tests the old
			// value, so counts 120 down to 0 each draw and schedule the next run a second later.
			// The run drawing 0 restores the button and leaves -1. One more run redraws the idle
			// button, sees -1 < 0 and stops with downCount at -2.
			reflush(downCount);
			if(downCount--<0)
				return ;
			handler.postDelayed(runnable, 1000);
		}
	};
}
