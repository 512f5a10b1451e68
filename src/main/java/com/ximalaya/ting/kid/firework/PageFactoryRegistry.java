/*
 * Maps firework content types to page factories and builds the popup fragment for a show info.
 * Only content type 1 is registered, backed by ImageFireworkPageFactory.
 */
package com.ximalaya.ting.kid.firework;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.firework.model.FireworkShowInfo;
import com.ximalaya.ting.kid.firework.ui.image.ImageFireworkPageFactory;

class PageFactoryRegistry {

    /**
     * Keys are content types. The static block fills the map once when the class loads, and
     * nothing adds to it later.
     */
    private static SparseArray<IPageFactory> factories = new SparseArray<>();

    static {
        factories.put(1, ImageFireworkPageFactory.newInstance());
    }

    /**
     * showInfo must be non-null. An unregistered type, for example 2, finds no factory and returns
     * null.
     */
    static Fragment createPageFragment(FireworkShowInfo showInfo) {
        Fragment fragment = null;
        IPageFactory pageFactory = factories.get(showInfo.getContentType());
        if (pageFactory != null) {
            fragment = pageFactory.createFragment(showInfo);
        }
        return fragment;
    }

}
