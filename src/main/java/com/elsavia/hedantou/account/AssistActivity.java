/*
 * Bridges a non-Activity caller to LoginActivity. It picks up the Du91Loginer left by setInvoker,
 * starts login for a result under that loginer's request code, and hands the result back before
 * closing.
 */
package com.elsavia.hedantou.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.elsavia.hedantou.login.LoginActivity;

public class AssistActivity extends Activity {

	private static Du91Loginer sLoginer;
	private Du91Loginer loginer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Opened without a pending loginer, it closes at once.
		if (sLoginer == null) {
			finish();
			return;
		}

		loginer = sLoginer;
		// The static slot is emptied, so each setInvoker call is consumed by one launch.
		sLoginer = null;

		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivityForResult(intent, loginer.getRequestCode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (loginer != null) {
			loginer.onActivityResult(requestCode, resultCode, data);
			finish();
		}
	}

	public static void setInvoker(Du91Loginer loginer) {
		sLoginer = loginer;
	}

}
