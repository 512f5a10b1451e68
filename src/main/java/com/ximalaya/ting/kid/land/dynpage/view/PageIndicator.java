package com.ximalaya.ting.kid.land.dynpage.view;

import androidx.viewpager.widget.ViewPager;

/**
 * Indicator that follows a ViewPager. As an OnPageChangeListener it receives the pager's scroll
 * and selection callbacks.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view
     */
    public void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view
     * @param initialPosition
     */
    public void setViewPager(ViewPager view, int initialPosition);

    /**
     * <p>Set the current page of both the ViewPager and indicator.</p>
     *
     * @param item
     */
    public void setCurrentItem(int item);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    public void notifyDataSetChanged();

    @Override
    void onPageScrollStateChanged(int state);

    @Override
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    @Override
    void onPageSelected(int position);
}
