/*
 * Entry screen for password retrieval whose only wired control is the next button. A click runs
 * the base class's own handling first and then opens RetrievePasswordConfirmActivity.
 */
package com.elsavia.hedantou.login;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import cn.bd.aide.lib.utils.IntentUtils;

import com.elsavia.hedantou.abs.AbsTitleActivity;
import com.valdavel.hedantou.R;

public class RetrievePasswordActivity extends AbsTitleActivity{
    private TextView mNextbtn;


    public static void startActivity(Activity activity){
        IntentUtils.start_activity(activity,RetrievePasswordActivity.class, new Pair[0]);
    }

    @Override
    protected String titleName() {
        return getString(R.string.retrieve_title);
    }

    @Override
    protected int resContentViewId() {
        return R.layout.activity_retrieve_layout;
    }

    @Override
    protected void onInitView(View view) {
        mNextbtn = (TextView)view.findViewById(R.id.next_btn);
        // The activity itself is the listener, so clicks arrive in onClick and are dispatched by
        // view id.
        mNextbtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any id other than next_btn gets only the base class handling.
        super.onClick(v);
        switch (v.getId()){
            case R.id.next_btn:
                RetrievePasswordConfirmActivity.startActivity(this);
                break;
        }
    }

}
