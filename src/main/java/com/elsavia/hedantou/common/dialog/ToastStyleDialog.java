package com.elsavia.hedantou.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import com.valdavel.hedantou.R;

/**
 * Toast样式的Dialog，显示后经过一段延时自动关闭
 */
public class ToastStyleDialog extends Dialog {
	private int delay = 2000;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public ToastStyleDialog(Context context) {
		super(context, R.style.toast_style_dialog);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
	}

	// 需在 show() 之前设置，最小 500 毫秒
	public void setDelay(int delay) {
		this.delay = delay < 500 ? 500 : delay;
	}

	@Override
	public void show() {
		super.show();
		// a close still pending from an earlier showing would cut this one short
		mHandler.removeCallbacks(cancelRunnable);
		mHandler.postDelayed(cancelRunnable, delay);
	}

	private Runnable cancelRunnable = new Runnable() {
		@Override
		public void run() {
			ToastStyleDialog.this.dismiss();
		}
	};
	private Handler mHandler = new Handler();
}
