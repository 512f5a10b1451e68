/*
 * Serves a fixed list of tabs to a fragment pager, each Tab pairing a title with a fragment the
 * caller has already built. getItem hands back the Tab's own fragment instead of creating one. The
 * list is kept by reference, so the page count follows that list.
 */
package com.ximalaya.ting.kid.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ximalaya.ting.kid.BaseTitleFragment;

import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    private List<Tab> tabs;

    public TabPagerAdapter(FragmentManager fm, List<Tab> tabs) {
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
        // Returns the same instance on every call for a position.
        return this.tabs.get(position).getFragment();
    }

    public static class Tab {
        private String title;
        private BaseTitleFragment fragment;

        public Tab(String title, BaseTitleFragment fragment) {
            this.title = title;
            this.fragment = fragment;
        }

        public BaseTitleFragment getFragment() {
            return this.fragment;
        }

        public String getTitle() {
            return this.title;
        }
    }

}
