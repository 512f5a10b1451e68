/*
 * Click listener that passes a click on only when permission checking is off or ClickFilter allows
 * it. An accepted click goes to the delegate if one was given, otherwise to the overridable
 * onClickFallback.
 */
package com.ximalaya.ting.kid.listener;

import android.view.View;

import com.jaltalor.platform.utils.ClickFilter;

public class GuardedClickListener implements View.OnClickListener {

    private boolean checkPermission = true;
    private View.OnClickListener delegate;

    public GuardedClickListener() {
        super();
    }

    @Override
    public void onClick(View v) {
        // With checkPermission false the short-circuit skips the filter entirely.
        if (!checkPermission || ClickFilter.getInstance().allowClick(v)) {
            if (delegate != null) {
                delegate.onClick(v);
            } else {
                onClickFallback(v);
            }
        }
    }

    protected void onClickFallback(View v) {}

    public GuardedClickListener(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    public GuardedClickListener(boolean checkPermission) {
        this.checkPermission = checkPermission;
    }

}
