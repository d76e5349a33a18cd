/*
 * A titled screen that receives an integer article selector through its launch intent. The starter
 * sends the selector as a decimal string under the "ARTICLE" key, and readIntentData parses it
 * back into ARTICLE before the view is set up.
 */
package com.elsavia.hedantou.login;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import cn.bd.aide.lib.utils.IntentUtils;

import com.elsavia.hedantou.abs.AbsTitleActivity;

public class ArticlesActivity extends AbsTitleActivity {
    private TextView mReadbtn;
    private int ARTICLE = ARTICLE_18183;

    public static final int ARTICLE_18183 = 1;
    public static final int ARTICLE_ELSAVIA = 2;

    public static void startActivity(Activity activity, int ARTICLE) {
        IntentUtils.start_activity(activity, ArticlesActivity.class, new Pair<>("ARTICLE", String.valueOf(ARTICLE)));
    }

    @Override
    protected void readIntentData() {
        // Integer.parseInt throws NumberFormatException when the extra is absent (null) or not
        // numeric, so this screen expects to be opened through startActivity.
        ARTICLE = Integer.parseInt(getIntent().getStringExtra("ARTICLE"));
    }

    @Override
    protected String titleName() {
        return "";
    }

    @Override
    protected int resContentViewId() {
        return 0;
    }

    @Override
    protected void onInitView(View self) {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
