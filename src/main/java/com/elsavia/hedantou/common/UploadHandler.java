/*
 * Bridges a web page's file input to Android's content chooser. openFileChooser stores the page's
 * callback and starts the chooser, and the activity passes the result to onResult. mHandled makes
 * onResult deliver at most once per handler, so any later call does nothing.
 */
package com.elsavia.hedantou.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.smtt.sdk.ValueCallback;
import com.valdavel.hedantou.R;

/**
 * A web page's file upload: opens a chooser (request code 1024) and hands the picked file, or null,
 * to the page's callback once.
 */
public class UploadHandler {
    static final int REQUEST_CODE = 1024;

    private Activity mActivity;
    private ValueCallback<Uri> mCallback;
    private boolean mHandled;

    public UploadHandler(Activity activity) {
        mActivity = activity;
    }

    public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
        mCallback = callback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // An empty or null accept type allows files of any type.
        i.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        mActivity.startActivityForResult(Intent.createChooser(i, mActivity.getString(R.string.share_choose)), REQUEST_CODE);
    }

    public void onResult(int resultCode, Intent intent) {
        if (mHandled) {
            return;
        }
        mHandled = true;
        // A cancelled chooser or missing data gives the page null.
        Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
        if (mCallback != null) {
            mCallback.onReceiveValue(result);
        }
    }

    public boolean handled() {
        return mHandled;
    }
}
