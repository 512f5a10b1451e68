package com.ximalaya.ting.kid.util.tab;

import android.view.View;

import com.ximalaya.ting.kid.fragment.MainFragment;

/**
 * The stand-in MainFragment holds before its views are bound: no tab exists, so nothing is
 * selected (-1) and every call does nothing.
 */
public class NoTabController extends MainFragment.TabController {

    @Override
    public boolean usesHomeTabLayout() {
        return false;
    }

    @Override
    public void bindViews(MainFragment owner, View root) {
        // No views: this controller is replaced once the views exist.
    }

    @Override
    public boolean isTabSelected(int which) {
        return false;
    }

    @Override
    public int selectTab(int which) {
        return -1;
    }

    @Override
    public int getSelectedIndex() {
        return -1;
    }

    @Override
    public void refreshHeader() {
        // No header to refresh.
    }

    @Override
    public void refreshHeaderLater() {
        // No header to refresh.
    }

    @Override
    public void setTabDescription(int which, String tips) {
        // No tab to describe.
    }

    @Override
    public void setTabTitleIcon(int which, String title, int iconId) {
        // No tab to describe.
    }

    @Override
    public void setTabSubtitle(int which, String title, String subtitle) {
        // No tab to describe.
    }
}
