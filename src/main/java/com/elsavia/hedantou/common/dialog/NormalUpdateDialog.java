/*
 * An optional update prompt, shown from its constructor, with a title, a message and a
 * release-notes area that appears only when notes are given. Callers attach listeners and labels
 * to the confirm and cancel buttons afterwards. Unlike the forced update dialog, it starts no
 * download itself; what the buttons do is left entirely to the caller's listeners.
 */
package com.elsavia.hedantou.common.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.bd.aide.lib.utils.StringUtils;

import com.elsavia.hedantou.abs.AbsAutoDialog;
import com.valdavel.hedantou.R;

/**
 * 普通的更新对话框
 */
public class NormalUpdateDialog extends AbsAutoDialog {
	private String mTitle;
	private String mContent;
	private String mInfo;
	private Button btn_yes;
	private Button btn_no;

	/**
	 * @param context
	 * @param title
	 *            标题
	 * @param message
	 *            消息内容
	 * @param info
	 *            软件更新信息
	 */
	public NormalUpdateDialog(Context context, String title, String message,
			String info) {
		super(context);
		mTitle = title;
		mContent = message;
		mInfo = info;
		show();
	}

	@Override
	protected View onInflateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.dialog_normal_update, null);
	}

	@Override
	protected void onInitView(View view) {
		super.onInitView(view);
		TextView tvTitle = (TextView) view.findViewById(R.id.title_dialog);
		tvTitle.setText(mTitle);
		TextView tvContent = (TextView) view.findViewById(R.id.content_dialog);
		tvContent.setText(mContent);
		ScrollView svInfo = (ScrollView) view.findViewById(R.id.sv_info);
		// When the notes are null or empty, the scroll area is hidden and the notes TextView is
		// not looked up at all.
		if (!StringUtils.isEmptyOrNull(mInfo)) {
			svInfo.setVisibility(View.VISIBLE);
			TextView tvInfo = (TextView) view.findViewById(R.id.info_dialog);
			tvInfo.setText(mInfo);
		} else {
			svInfo.setVisibility(View.GONE);
		}
		// Both buttons are assigned only here, so the listener and text setters below must run
		// after the views are initialised.
		btn_yes = (Button) view.findViewById(cn.bd.aide.lib.R.id.yes);
		btn_no = (Button) view.findViewById(cn.bd.aide.lib.R.id.no);
	}

	/**
	 * 设置确定按钮的监听器
	 * 
	 * @param listener
	 */
	public void btnYesOnClickListener(View.OnClickListener listener) {
		// The buttons have no listeners set in this class, so any action on confirm, including
		// closing the dialog, comes from the listener passed in here.
		btn_yes.setOnClickListener(listener);
	}

	/**
	 * 设置取消按钮的监听器
	 * 
	 * @param listener
	 */
	public void btnNoOnClickListener(View.OnClickListener listener) {
		btn_no.setOnClickListener(listener);
	}

	public void setBtnYesText(String text) {
		btn_yes.setText(text);
	}

	public void setBtnNoText(String text) {
		btn_no.setText(text);
	}
}
