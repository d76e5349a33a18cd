/*
 * Shows a dialog with one button that opens a web page either for unbinding a phone or for
 * retrieving a password, chosen by the action type given to the constructor. onInitView picks the
 * title from that type and stores it in action_txt. onClick reuses action_txt as the web page
 * title, so the view must be initialised before a click is handled. In the retrieve case the
 * dialog also finishes the calling screen when it is a RetrievePasswordConfirmActivity, and in
 * every case the dialog then dismisses itself.
 */
package com.elsavia.hedantou.login.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elsavia.hedantou.ApiUtils;
import com.elsavia.hedantou.abs.AbsAutoDialog;
import com.elsavia.hedantou.common.WebViewActivity;
import com.elsavia.hedantou.login.RetrievePasswordConfirmActivity;
import com.valdavel.hedantou.R;

/**
 * 解绑手机Dialog
 *
 */
public class UnbindDialog extends AbsAutoDialog {
    private TextView mGoUnbindBtn;
    private TextView mActionTv;
    public static final int UNBIND_ACTION_TYPE = 1;
    public static final int RETRIEVE_ACTION_TYPE = 2;
    /**
     * This is compared against UNBIND_ACTION_TYPE and RETRIEVE_ACTION_TYPE; any other value gets
     * the retrieve title but opens no page.
     */
    private int action_type;
    private String action_txt;
    private Object activity;// 弹出Dailog的地方（用于后续的销毁等一系列操作）

    public UnbindDialog(Context context, int action_type, Object activity) {
        super(context);
        this.action_type = action_type;
        this.activity = activity;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.dialog_unbind, null);
    }

    @Override
    protected void onInitView(View v) {
        mGoUnbindBtn = (TextView) v.findViewById(R.id.go_unbind);
        mActionTv = (TextView) v.findViewById(R.id.action_txt);
        action_txt = action_type == UNBIND_ACTION_TYPE ? mContext.getString(R.string.bind_unbind_title) : mContext.getString(R.string.retrieve_title);
        mActionTv.setText(action_txt);
        setClickable(v, R.id.go_unbind);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.go_unbind:
                switch (action_type) {
                    case UNBIND_ACTION_TYPE:
                        WebViewActivity.startActivity(getContext(), action_txt, ApiUtils.getRootUrl(ApiUtils.UrlType.UNBIND_URL));
                        break;
                    case RETRIEVE_ACTION_TYPE:
                        WebViewActivity.startActivity(getContext(), action_txt, ApiUtils.getRootUrl(ApiUtils.UrlType.RETRIEVE_PASSWORD_URL));
                        // The field is typed Object, so finish is called only when the caller
                        // really is that activity; other callers stay open.
                        if (activity instanceof RetrievePasswordConfirmActivity) {
                            ((RetrievePasswordConfirmActivity) activity).finish();
                        }
                        break;
                }
                dismiss();
                break;
        }
    }
}
