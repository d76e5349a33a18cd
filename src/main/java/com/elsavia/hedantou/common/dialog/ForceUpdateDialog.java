/*
 * A mandatory update dialog that the user cannot dismiss: the back key does nothing and outside
 * touches do not cancel it. The confirm button starts an UpdateDownloader that writes to the
 * update cache path and reports back to this dialog. Each download callback is first forwarded to
 * the caller's listener, then swaps the view between the release-notes state and the progress
 * state. A failure restores the confirm button so the user can retry, and the exit button ends the
 * whole process.
 */
package com.elsavia.hedantou.common.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.bd.aide.lib.utils.StringUtils;

import com.elsavia.hedantou.abs.AbsAutoDialog;
import com.elsavia.hedantou.update.UpdateUtils;
import com.elsavia.hedantou.update.response.UpdateResponse;
import com.elsavia.hedantou.update.utils.DownloaderListener;
import com.elsavia.hedantou.update.utils.UpdateDownloader;
import com.valdavel.hedantou.R;

/**
 * 强制更新的更新对话框
 */
public class ForceUpdateDialog extends AbsAutoDialog implements
		DownloaderListener {
	private String mTitle;
	private String mContent;
	private String mInfo;
	private View btn_yes;
	private ScrollView svInfo;
	private TextView tvInfo;
	private TextView tvContent;

	/**
	 * Supplies the download URL and the release notes. When null, the confirm button does nothing
	 * and no notes are shown.
	 */
	private UpdateResponse mData;
	/**
	 * Every download callback calls this first without a check, so it must be non-null.
	 */
	private DownloaderListener mListener;

	private ProgressBar pb;
	private TextView tv_curValue;
	private View btn_exit;

	/**
	 * @param context
	 * @param title
	 *            标题
	 * @param message
	 *            消息内容
	 * @param data
	 * @param listener
	 */
	public ForceUpdateDialog(Context context, String title, String message,
			UpdateResponse data, DownloaderListener listener) {
		super(context);
		mTitle = title;
		mContent = message;
		mData = data;
		mListener = listener;
		// With outside touches off and back ignored, only the two buttons act on this dialog.
		setCanceledOnTouchOutside(false);
		show();
	}

	@Override
	protected View onInflateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.dialog_force_update, null);
	}

	@Override
	protected void onInitView(View view) {
		super.onInitView(view);
		TextView tvTitle = (TextView) view.findViewById(R.id.title_dialog);
		tvTitle.setText(mTitle);
		tvContent = (TextView) view.findViewById(R.id.content_dialog);
		tvContent.setText(mContent);
		svInfo = (ScrollView) view.findViewById(R.id.sv_info);
		tvInfo = (TextView) view.findViewById(R.id.info_dialog);
		// Notes are shown only when the data carries non-empty softinfo; otherwise their scroll
		// area is hidden.
		if (mData != null && !StringUtils.isEmptyOrNull(mData.softinfo)) {
			svInfo.setVisibility(View.VISIBLE);
			tvInfo.setText(mData.softinfo);
		} else {
			svInfo.setVisibility(View.GONE);
		}
		btn_yes = view.findViewById(cn.bd.aide.lib.R.id.yes);
		btn_yes.setOnClickListener(this);

		btn_exit = view.findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(this);

		pb = (ProgressBar) view.findViewById(R.id.pb_force_update);
		tv_curValue = (TextView) view.findViewById(R.id.tv_curValue);
	}

	@Override
	public void onBackPressed() {
		// do nothing
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case cn.bd.aide.lib.R.id.yes:
			if (mData != null) {
				// The notes and button are swapped for a progress bar at 0. The old cache is
				// cleared before the new package is downloaded into the same path.
				btn_yes.setVisibility(View.GONE);
				svInfo.setVisibility(View.GONE);
				pb.setVisibility(View.VISIBLE);
				pb.setProgress(0);
				tvContent.setText(R.string.download_updating);
				UpdateUtils.cleanUpdateCache(mContext);
				UpdateDownloader downloader = new UpdateDownloader(mContext,
						mData.downurl, UpdateUtils.getCachePath(mContext), true);
				downloader.setListener(this);
				downloader.start();
			}
			break;
		case R.id.btn_exit:
			// Ends the whole process, not just the dialog.
			System.exit(0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPreDownload() {
		mListener.onPreDownload();
		tv_curValue.setVisibility(View.VISIBLE);
		pb.setVisibility(View.VISIBLE);
		tv_curValue.setText("");
		pb.setProgress(0);
		btn_yes.setVisibility(View.GONE);
		svInfo.setVisibility(View.GONE);
		btn_exit.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDownload(long rcvSize, long fileSize) {
		mListener.onDownload(rcvSize, fileSize);
		// Percent is received*100/total, capped at 100. For example, 512 of 2048 bytes gives 25,
		// shown as "25%".
		long current = ((rcvSize * 100) / fileSize);
		current = current > 100 ? 100 : current;
		pb.setProgress((int) current);
		tv_curValue.setText(current + "%");
	}

	@Override
	public void onSuccess() {
		mListener.onSuccess();
	}

	@Override
	public void onFail() {
		mListener.onFail();
		// Returns to the pre-download layout so the confirm button can start a new attempt.
		tv_curValue.setVisibility(View.GONE);
		pb.setVisibility(View.GONE);
		btn_exit.setVisibility(View.GONE);
		btn_yes.setVisibility(View.VISIBLE);
		svInfo.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPostDownload() {
		mListener.onPostDownload();
	}
}
