package com.ximalaya.ting.kid;

import com.ximalaya.ting.kid.fragmentui.BaseFragment;

/**
 * Base of MainActivity. While the main fragment is on top, a back press it does not take asks
 * the subclass for its exit prompt instead of leaving the activity.
 */
public abstract class AnalyticActivity extends KidActivity {

    private BaseFragment mainFragment;

    /**
     * Shows the prompt that asks whether to leave the app.
     */
    protected abstract void showExitDialog();

    public void setMainFragment(BaseFragment mainFragment) {
        this.mainFragment = mainFragment;
    }

    @Override
    public void onBackPressed() {
        BaseFragment top = getFragmentBelow(null);
        // The main fragment and then interceptBackPressed see the press first, as in BaseActivity.
        if (top != null && top == mainFragment) {
            if (!top.onBackPressed() && !interceptBackPressed()) {
                showExitDialog();
            }
            return;
        }
        super.onBackPressed();
    }
}
