package com.ximalaya.ting.kid.fragment.launch;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Shows the enter button only on the last guide page; skip is offered on every other page.
 */
class GuidePageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    final GuideFragment fragment;

    GuidePageChangeListener(GuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        boolean lastPage = position == fragment.pagerAdapter.getCount() - 1;
        fragment.enterButton.setVisibility(lastPage ? View.VISIBLE : View.GONE);
        fragment.skipButton.setVisibility(lastPage ? View.GONE : View.VISIBLE);
    }
}
