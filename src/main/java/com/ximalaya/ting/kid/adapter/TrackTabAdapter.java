package com.ximalaya.ting.kid.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * The track player's name for FragmentTabAdapter: the same pager over caller-supplied tabs.
 */
public class TrackTabAdapter extends FragmentTabAdapter {

    public TrackTabAdapter(FragmentManager fm, List<TabItem> tabs) {
        super(fm, tabs);
    }

    public static class TabItem extends Tab {

        public TabItem(String title, Fragment fragment) {
            super(title, fragment);
        }
    }
}
