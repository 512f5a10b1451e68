/*
 * Butter Knife binding for ScenesFragment: the constructor looks up the required ViewPager and
 * TabLayout by id in the inflated view, stores them in the fragment's fields, and throws if either
 * id is missing.
 */
package com.ximalaya.ting.kid.fragment.scene;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.miroria.pad.tingkid.R;

public class ScenesFragment_ViewBinding implements Unbinder {
    public ScenesFragment_ViewBinding(ScenesFragment target, View source) {
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
    }

    public void unbind() {
    }
}
