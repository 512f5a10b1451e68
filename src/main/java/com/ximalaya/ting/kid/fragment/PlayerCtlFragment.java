/*
 * Tells a FloatingBarController host where to place the floating player. On create and again on
 * each resume, it reads getPlayerGravity (default 3) and passes that value through
 * applyPlayerGravity. Both steps are skipped when isFloatingBarEnabled returns false or the host
 * is not a FloatingBarController. Subclasses change the placement by overriding getPlayerGravity.
 */
package com.ximalaya.ting.kid.fragment;

import android.os.Bundle;

import com.ximalaya.ting.kid.AnalyticFragment;
import com.ximalaya.ting.kid.common.FloatingBarController;

public abstract class PlayerCtlFragment extends AnalyticFragment {

    /**
     * Does nothing when the host is not a FloatingBarController, so callers may invoke it without
     * their own check.
     */
    protected void applyPlayerGravity(int gravity) {
        if (activity instanceof FloatingBarController) {
            FloatingBarController fbc = (FloatingBarController) activity;
            fbc.setPlayerGravity(gravity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFloatingBarEnabled() && activity instanceof FloatingBarController) {
            int gravity = getPlayerGravity();
            applyPlayerGravity(gravity);
        }
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        if (isFloatingBarEnabled() && activity instanceof FloatingBarController) {
            int gravity = getPlayerGravity();
            applyPlayerGravity(gravity);
        }
    }

    public int getPlayerGravity() {
        return 3;
    }

    protected boolean isFloatingBarEnabled() {
        return true;
    }

}
