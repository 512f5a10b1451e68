/*
 * Exposes a list of TabItem as pager pages, taking the count, titles and fragments straight from
 * the list by position. The adapter keeps the caller's list itself, so it must not be null.
 */
package com.ximalaya.ting.kid.util.tabs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    private List<TabItem> items;

    public TabPagerAdapter(FragmentManager fm, List<TabItem> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).getTitle();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the fragment instance stored in the TabItem rather than creating a new one.
        return items.get(position).getFragment();
    }
}
