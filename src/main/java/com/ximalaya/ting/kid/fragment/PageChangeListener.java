package com.ximalaya.ting.kid.fragment;

import androidx.viewpager.widget.ViewPager;

/**
 * Page changes in a TrackPlayerContainerFragment: swipe-back works only on the first page.
 */
class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final TrackPlayerContainerFragment fragment;

    PageChangeListener(TrackPlayerContainerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        fragment.setGestureEnabled(position == 0);
    }
}
