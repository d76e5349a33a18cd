/*
 * A confirm-or-cancel dialog showing a title and content, displayed from its constructor. Callers
 * then set the listener and label of each of the two buttons, which are looked up by the library's
 * yes and no ids. Closing the dialog is left to those listeners and the base class.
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
 * 包含确定和取消按钮的dialog
 * 
 */
public class ConfirmDialog extends AbsDialog {
	private Button mYes, mNo;
	private String mTitle;
	/**
	 * Held as a CharSequence, so styled (spanned) text keeps its formatting when placed in the
	 * TextView.
	 */
	private CharSequence mContent;

	/**
	 * @param context
	 * @param title
	 * @param content
	 */
	public ConfirmDialog(Context context, String title, CharSequence content) {
		super(context);
		mTitle = title;
		mContent = content;
		show();
	}

	@Override
	protected View onInflateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.dialog_confirm, null);
	}

	@Override
	protected void onInitView(View view) {
		super.onInitView(view);
		TextView tvTitle = (TextView) view.findViewById(R.id.title_dialog);
		tvTitle.setText(mTitle);
		TextView tvContent = (TextView) view.findViewById(R.id.content_dialog);
		tvContent.setText(mContent);
		// Both buttons are assigned only here; every setter below dereferences them, so it must be
		// called after the views are initialised.
		mYes = (Button) view.findViewById(cn.bd.aide.lib.R.id.yes);
		mNo = (Button) view.findViewById(cn.bd.aide.lib.R.id.no);
	}

	/**
	 * 确定按钮的点击监听器
	 * 
	 * @param listener
	 */
	public void setOnYesButtonClickListener(View.OnClickListener listener) {
		mYes.setOnClickListener(listener);
	}

	/**
	 * 取消按钮的点击监听器
	 * 
	 * @param listener
	 */
	public void setOnNoButtonClickListener(View.OnClickListener listener) {
		mNo.setOnClickListener(listener);
	}

	/**
	 * 设置 确定按钮的文字
	 * 
	 * @param text
	 */
	public void setBtnYesText(String text) {
		mYes.setText(text);
	}

	/**
	 * 设置 取消按钮的文字
	 * 
	 * @param text
	 */
	public void setBtnNoText(String text) {
		mNo.setText(text);
	}
}
