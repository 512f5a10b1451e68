/*
 * Counts long presses made within 10 s of the previous one. At getLongClickThreshold (3 by
 * default) it resets the count and calls onMultiLongClick; otherwise it shows a "+ n" toast with
 * the running count. Returning true consumes the press, so no click follows it.
 */
package com.ximalaya.ting.kid.util;

import android.view.View;
import android.widget.Toast;

public abstract class MultiLongClickListener implements View.OnLongClickListener {
    private long lastLongClickTime;
    private int clickCount = 0;
    @Override
    public boolean onLongClick(View v) {
        if (System.currentTimeMillis() - lastLongClickTime < 10 * 1000) {
            ++clickCount;
        } else {
            clickCount = 1;
        }
        lastLongClickTime = System.currentTimeMillis();
        if (clickCount >= getLongClickThreshold()) {
            clickCount = 0;
            onMultiLongClick(v);
        } else {
            Toast.makeText(v.getContext(), "+ " + clickCount, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    protected int getLongClickThreshold() {
        return 3;
    }

    public abstract void onMultiLongClick(View v);
}
