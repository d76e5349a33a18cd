package com.elsavia.hedantou.abs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * A dialog whose view is made on its first show(), so that callers may set listeners right after
 * show().
 */
public abstract class AbsDialog extends Dialog {

    protected Context mContext;

    private View mView;

    public AbsDialog(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected abstract View onInflateView(LayoutInflater inflater);

    protected void onInitView(View view) {
    }

    @Override
    public void show() {
        if (mView == null) {
            mView = onInflateView(LayoutInflater.from(mContext));
            setContentView(mView);
            onInitView(mView);
        }
        super.show();
    }
}
