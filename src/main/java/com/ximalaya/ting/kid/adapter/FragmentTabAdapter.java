package com.ximalaya.ting.kid.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pager over caller-supplied tabs, each a title and its own fragment instance. The list is kept by
 * reference, so the pager must be notified whenever the list changes.
 */
public class FragmentTabAdapter extends FragmentStatePagerAdapter {

    private List<? extends Tab> tabs;

    public FragmentTabAdapter(FragmentManager fm, List<? extends Tab> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public int getCount() {
        return this.tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.tabs.get(position).getTitle();
    }

    @Override
    public Fragment getItem(int position) {
        return this.tabs.get(position).getFragment();
    }

    public static class Tab {
        private String title;
        private Fragment fragment;

        public Tab(String title, Fragment fragment) {
            this.title = title;
            this.fragment = fragment;
        }

        public Fragment getFragment() {
            return this.fragment;
        }

        public String getTitle() {
            return this.title;
        }
    }
}
