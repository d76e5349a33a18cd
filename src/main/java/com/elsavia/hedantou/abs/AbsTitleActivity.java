package com.elsavia.hedantou.abs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsavia.hedantou.ApiUtils;
import com.valdavel.hedantou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen with a title bar (title_bar_layout) above its content (resContentViewId). Requests
 * passed to onNewRequest are cancelled when the screen is destroyed.
 */
public abstract class AbsTitleActivity extends AbsActivity implements View.OnClickListener {

    private List<String> mTaskIds = new ArrayList<String>();

    protected abstract String titleName();

    /**
     * @return 内容布局，0 表示没有内容
     */
    protected abstract int resContentViewId();

    protected abstract void onInitView(View content);

    /**
     * Reads the launch intent before any view is made.
     */
    protected void readIntentData() {
    }

    @Override
    protected void initView() {
        readIntentData();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        View titleBar = getLayoutInflater().inflate(R.layout.title_bar_layout, root, false);
        root.addView(titleBar);
        ((TextView) titleBar.findViewById(R.id.head_title)).setText(titleName());
        // 返回按钮默认隐藏，需要的页面自行显示
        titleBar.findViewById(R.id.head_back_btn).setOnClickListener(this);

        View content = null;
        if (resContentViewId() != 0) {
            content = getLayoutInflater().inflate(resContentViewId(), root, false);
            root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        setContentView(root);
        onInitView(content);
    }

    /**
     * Registers this screen as click listener of the views with these ids; ids the layout lacks
     * are skipped.
     */
    protected void setClickable(View root, int... ids) {
        for (int id : ids) {
            View v = root.findViewById(id);
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    }

    /**
     * Keeps a request's task id so that it is cancelled with the screen.
     */
    protected void onNewRequest(String taskId) {
        if (taskId != null) {
            mTaskIds.add(taskId);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_back_btn) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (!mTaskIds.isEmpty()) {
            ApiUtils.cancelTask(mTaskIds);
            mTaskIds.clear();
        }
        super.onDestroy();
    }
}
