/*
 * Runs one login round trip. login() records a listener under a fresh request code, parks itself
 * in AssistActivity and starts it, and AssistActivity later calls onActivityResult with the same
 * code. The result picks and removes that listener; success reports the account AccountManager
 * holds at that moment, not data from the result Intent.
 */
package com.elsavia.hedantou.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

public class Du91Loginer {

	public static final String EXTRA_UID = "response";
	public static final String EXTRA_USERNAME = "username";
	public static final String EXTRA_TOKEN = "token";
	public static final String EXTRA_ACCESS_TOKEN = "access_token";
	public static final String EXTRA_USERLOGINTOKEN = "userlogintoken";	
	public static final String EXTRA_POPINFO = "popinfo";
	
	private static final String ARG_REQUEST_CODE = "request_code";

	/**
	 * Shared by all instances and raised before use, so the first login gets 1001 and the next
	 * 1002.
	 */
	private static int sRequestCode = 1000;

	private Context context;
	private Intent args = new Intent();
	private SparseArray<Task> tasks = new SparseArray<Task>();

	public void login(Context context, LoginerListener l) {
		this.context = context;
		AssistActivity.setInvoker(this);

		// Only the latest code is kept in args, which getRequestCode reads, while tasks can hold
		// several codes at once.
		int requestCode = ++sRequestCode;
		args.putExtra(ARG_REQUEST_CODE, requestCode);

		Task task = new Task();
		task.bundle = null;
		task.listener = l;
		tasks.put(requestCode, task);

		Intent intent = new Intent();
		intent.setClass(context, AssistActivity.class);
		// 防止startActivity()在非Activity的方法中调用出错
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public int getRequestCode() {
		// -1 when login has not been called on this instance.
		return args.getIntExtra(ARG_REQUEST_CODE, -1);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Unknown codes are ignored, and a task is removed before its listener runs, so each code
		// is answered at most once.
		Task task = tasks.get(requestCode);
		if (task != null) {
			tasks.delete(requestCode);
			// A cancel reaches onCancel even when data is null; other results need non-null data
			// and a listener, and result codes other than OK and CANCELED are dropped.
			if (task.listener != null && resultCode == Activity.RESULT_CANCELED) {
				task.listener.onCancel();
			} else {
				if (data != null) {
					LoginerListener l = task.listener;
					if (l != null) {
						if (resultCode == Activity.RESULT_OK) {
							AccountToken account = AccountManager.getInstance().getAccountToken();
							l.onSuccess(account);		
						} else if (resultCode == Activity.RESULT_CANCELED) {
							l.onCancel();
						}
					}
				}
			}
		}
	}

	public interface LoginerListener {
		public void onSuccess(AccountToken data);

		public void onCancel();
	}

	static class Task {
		public LoginerListener listener;
		public Bundle bundle;
	}
}
