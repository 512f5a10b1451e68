/*
 * Creates one ImageFireworkFragment per FireworkShowInfo and hands it the info through the
 * fragment's arguments under the key "data"; the factory itself keeps no state.
 */
package com.ximalaya.ting.kid.firework.ui.image;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.firework.model.FireworkShowInfo;
import com.ximalaya.ting.kid.firework.IPageFactory;

public class ImageFireworkPageFactory implements IPageFactory {

    public static ImageFireworkPageFactory newInstance() {
        return new ImageFireworkPageFactory();
    }

    @Override
    public Fragment createFragment(FireworkShowInfo showInfo) {
        ImageFireworkFragment fragment = new ImageFireworkFragment();

        Bundle args = new Bundle();
        // Arguments are kept by the fragment framework across recreation, unlike constructor
        // parameters.
        args.putParcelable("data", showInfo);
        fragment.setArguments(args);

        return fragment;
    }

}
