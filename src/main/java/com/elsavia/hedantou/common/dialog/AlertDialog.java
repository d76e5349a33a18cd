/*
 * A dialog with a title, a message and a single confirm button, shown as soon as it is
 * constructed. Callers attach the button's listener and label afterwards. The back key closes it
 * only when it was built as cancelable.
 */
package com.elsavia.hedantou.common.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elsavia.hedantou.abs.AbsDialog;
import com.valdavel.hedantou.R;

/**
 * 警告dialog
 */
public class AlertDialog extends AbsDialog {

	private String mTitle;
	private String mContent;
	/**
	 * When false, onBackPressed swallows the back key, so only the button's listener can close the
	 * dialog.
	 */
	private boolean isCancelable;
	private Button btn_yes;

	/**
	 * @param context
	 * @param title
	 *            标题
	 * @param content
	 *            信息
	 * @param cancelable
	 *            是否可点击返回键取消
	 */
	public AlertDialog(Context context, String title, String content,
			boolean cancelable) {
		super(context);
		mTitle = title;
		mContent = content;
		this.isCancelable = cancelable;
		// Showing happens in the constructor, so callers make no separate show() call.
		show();
	}

	@Override
	protected View onInflateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.dialog_alert, null);
	}

	@Override
	public void onBackPressed() {
		if (isCancelable) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onInitView(View view) {
		super.onInitView(view);
		TextView tvTitle = (TextView) view.findViewById(R.id.title_dialog);
		tvTitle.setText(mTitle);
		TextView tvContent = (TextView) view.findViewById(R.id.content_dialog);
		tvContent.setText(mContent);
		btn_yes = (Button) view.findViewById(cn.bd.aide.lib.R.id.yes);
	}

	/**
	 * 确定按钮的点击监听器
	 * 
	 * @param listener
	 */
	public void btnYesOnClickListener(View.OnClickListener listener) {
		// btn_yes is assigned only in onInitView, so this method and setBtnYesText must be called
		// after the views exist.
		btn_yes.setOnClickListener(listener);
	}

	/**
	 * 设置 确定按钮的文字
	 * 
	 * @param text
	 */
	public void setBtnYesText(String text) {
		btn_yes.setText(text);
	}
}
