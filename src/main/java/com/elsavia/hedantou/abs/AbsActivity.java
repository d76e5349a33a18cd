package com.elsavia.hedantou.abs;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base screen: onCreate builds the views through initView().
 */
public abstract class AbsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    protected abstract void initView();
}
