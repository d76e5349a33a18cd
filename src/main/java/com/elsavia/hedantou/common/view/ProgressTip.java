/*
 * Wraps a ProgressDialog that a tap outside cannot close; show and dismiss check isShowing, so
 * repeated calls do nothing.
 */
package com.elsavia.hedantou.common.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 请求进行中的小进度框
 */
public class ProgressTip {

    private ProgressDialog mDialog;

    public ProgressTip(Context context) {
        mDialog = new ProgressDialog(context);
        mDialog.setCanceledOnTouchOutside(false);
    }

    public void show() {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
