/*
 * Finds each view the course page needs by id in the inflated layout and assigns it to the
 * matching field of the given CourseFragment.
 */
package com.ximalaya.ting.kid.fragment.album;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ximalaya.ting.kid.widget.AlbumTagImageView;
import com.ximalaya.ting.kid.widget.DowntimeTextView;
import com.miroria.pad.tingkid.R;

public class CourseFragment_ViewBinding implements Unbinder {

    /**
     * Every lookup is required. findRequiredView and findRequiredViewAsType throw if the id is
     * missing, and the AsType variant also throws if the view is not of the stated class. A layout
     * change must keep these ids and types, and the fields must stay visible to this package. The
     * quoted text names the field in the error message.
     */
    public CourseFragment_ViewBinding(CourseFragment fragment, View source) {
        fragment.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator_layout, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
        fragment.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'mAppBarLayout'", AppBarLayout.class);
        fragment.mImgCover = Utils.findRequiredViewAsType(source, R.id.img_cover, "field 'mImgCover'", ImageView.class);
        fragment.mTvName = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'mTvName'", TextView.class);
        fragment.mTvShortInfo = Utils.findRequiredViewAsType(source, R.id.tv_short_info, "field 'mTvShortInfo'", TextView.class);
        fragment.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
        fragment.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
        fragment.mImgTitle = Utils.findRequiredViewAsType(source, R.id.img_title, "field 'mImgTitle'", AlbumTagImageView.class);
        fragment.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'mTxtTitle'", TextView.class);
        // The toolbar, header and in-listening badge are typed as plain View, so any view class
        // can back those ids.
        fragment.mToolbar = Utils.findRequiredView(source, R.id.app_base_grp_title_bar, "field 'mToolbar'");
        fragment.mHeaderView = Utils.findRequiredView(source, R.id.header, "field 'mHeaderView'");
        fragment.imgBack = Utils.findRequiredViewAsType(source, R.id.img_back, "field 'imgBack'", ImageView.class);
        fragment.tvLearnDuration = Utils.findRequiredViewAsType(source, R.id.tv_learn_duration, "field 'tvLearnDuration'", TextView.class);
        fragment.tvPriceNormal = Utils.findRequiredViewAsType(source, R.id.tv_price_normal, "field 'tvPriceNormal'", TextView.class);
        fragment.tvPriceVip = Utils.findRequiredViewAsType(source, R.id.tv_price_vip, "field 'tvPriceVip'", TextView.class);
        fragment.tvLearnPeople = Utils.findRequiredViewAsType(source, R.id.tv_learn_people, "field 'tvLearnPeople'", TextView.class);
        fragment.mImgVipInListening = Utils.findRequiredView(source, R.id.img_vip_in_listening, "field 'mImgVipInListening'");
        // The limit-free countdown must be a DowntimeTextView, since the type is checked here.
        fragment.mDowntimeTextView = Utils.findRequiredViewAsType(source, R.id.tv_limit_free_downtime, "field 'mDowntimeTextView'", DowntimeTextView.class);
    }

    /**
     * unbind clears nothing, so the fragment's fields still refer to these views afterwards.
     */
    @Override
    public void unbind() {
    }
}
