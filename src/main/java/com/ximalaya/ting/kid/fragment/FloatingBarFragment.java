/*
 * An abstract base fragment that pushes an alignment value to the hosting activity when that
 * activity implements FloatingBarController. The push happens on create and again each time the
 * view resumes. Subclasses override getPlayerGravity to change the value, or isFloatingBarEnabled
 * to turn both pushes off.
 */
package com.ximalaya.ting.kid.fragment;

import android.os.Bundle;

import com.ximalaya.ting.kid.BaseAnalyticsFragment;
import com.ximalaya.ting.kid.common.FloatingBarController;

public abstract class FloatingBarFragment extends BaseAnalyticsFragment {

    /**
     * 返回传给悬浮条的对齐方向。
     *
     * @return 对齐方向
     */
    public int getPlayerGravity() {
        return 3;
    }

    /**
     * 返回true时在创建和恢复页面时设置悬浮条的对齐方向，默认为true。
     *
     * @return 是否设置悬浮条对齐方向
     */
    protected boolean isFloatingBarEnabled() {
        return true;
    }

    /**
     * Does nothing unless the activity is a FloatingBarController, so subclasses may call it
     * directly with any value at any time.
     */
    protected void applyPlayerGravity(int gravity) {
        if (activity instanceof FloatingBarController) {
            ((FloatingBarController) activity).setPlayerGravity(gravity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFloatingBarEnabled() && activity instanceof FloatingBarController) {
            applyPlayerGravity(getPlayerGravity());
        }
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        if (isFloatingBarEnabled() && activity instanceof FloatingBarController) {
            applyPlayerGravity(getPlayerGravity());
        }
    }
}
