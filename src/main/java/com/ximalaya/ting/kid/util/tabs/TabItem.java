/*
 * Pairs a tab title with the fragment shown for that tab; TabPagerAdapter reads both by position.
 */
package com.ximalaya.ting.kid.util.tabs;

import com.ximalaya.ting.kid.BaseTitleFragment;

public class TabItem {
    private String title;

    private BaseTitleFragment fragment;

    public TabItem(String title, BaseTitleFragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }

    public BaseTitleFragment getFragment() {
        return fragment;
    }

    public String getTitle() {
        return title;
    }
}
