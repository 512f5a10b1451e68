/*
 * Pager adapter that serves fragments and tab titles from two parallel lists, both filled by
 * addFragment.
 */
package com.jaltalor.platform.ui.base.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Appends to both lists together, so page i and title i always share an index.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public String getPageTitle(int position) {
        // Returns null instead of throwing when no title exists at that index.
        return titles.size() > position ? titles.get(position) : null;
    }
}
