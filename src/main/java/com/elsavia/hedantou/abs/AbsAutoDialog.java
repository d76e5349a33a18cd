package com.elsavia.hedantou.abs;

import android.content.Context;
import android.view.View;

/**
 * A dialog that listens to the clicks of its own views.
 */
public abstract class AbsAutoDialog extends AbsDialog implements View.OnClickListener {

    public AbsAutoDialog(Context context) {
        super(context);
    }

    /**
     * Ids the view lacks are skipped.
     */
    protected void setClickable(View root, int... ids) {
        for (int id : ids) {
            View v = root.findViewById(id);
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }
}
