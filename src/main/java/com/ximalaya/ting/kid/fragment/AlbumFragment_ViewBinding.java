/*
 * Fills AlbumFragment's view fields and click handlers from an inflated view hierarchy, following
 * ButterKnife's binding pattern. The constructor looks up each ID in source, checks its type and
 * stores it on the target. It also attaches debounced listeners to five views, which call four
 * fragment methods. Each view that gets a listener is recorded in clickViews, so unbind can remove
 * every listener and null every field exactly once.
 */
package com.ximalaya.ting.kid.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ximalaya.ting.kid.widget.AlbumTagImageView;
import com.ximalaya.ting.kid.widget.DowntimeTextView;
import com.ximalaya.ting.kid.widget.RankShowLayout;
import com.ximalaya.ting.kid.widget.taglayout.TagLayout;
import com.miroria.pad.tingkid.R;

public class AlbumFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null marks the bindings as cleared.
     */
    private AlbumFragment target;
    /**
     * Holds each view given a listener here, five in total, so unbind can detach them all.
     */
    private final java.util.List<View> clickViews = new java.util.ArrayList<>();

    public AlbumFragment_ViewBinding(final AlbumFragment target, View source) {
        this.target = target;
        // findRequiredViewAsType fails with an error naming the quoted field when the ID is
        // missing from source or the view has another type.
        target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator_layout, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
        target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'mAppBarLayout'", AppBarLayout.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
        target.mTxtName = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'mTxtName'", TextView.class);
        target.mTagLayout = Utils.findRequiredViewAsType(source, R.id.tag_layout, "field 'mTagLayout'", TagLayout.class);
        target.mImgCover = Utils.findRequiredViewAsType(source, R.id.img_cover, "field 'mImgCover'", AlbumTagImageView.class);
        target.mTxtSubscription = Utils.findRequiredViewAsType(source, R.id.txt_subscription, "field 'mTxtSubscription'", TextView.class);
        // Views that need both a field and a click handler are found once as a plain View, then
        // cast for the field and reused for the listener.
        View view;
        view = Utils.findRequiredView(source, R.id.tgl_subscribe, "field 'mTglSubscribe' and method 'onButtonSubscribeClick'");
        target.mTglSubscribe = Utils.castView(view, R.id.tgl_subscribe, "field 'mTglSubscribe'", ToggleButton.class);
        // Recorded before its listener is set, so unbind can reach every view that has one.
        clickViews.add(view);
        // ButterKnife's DebouncingOnClickListener ignores further clicks until its posted
        // re-enable runs on the main thread, so a rapid double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onButtonSubscribeClick();
            }
        });
        target.mLlOrder = Utils.findRequiredViewAsType(source, R.id.ll_order, "field 'mLlOrder'", LinearLayout.class);
        target.mImgTitle = Utils.findRequiredViewAsType(source, R.id.img_title, "field 'mImgTitle'", AlbumTagImageView.class);
        target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'mTxtTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tgl_title_subscribe, "field 'mTglTitleSubscribe' and method 'onButtonSubscribeOnTitleBarClick'");
        target.mTglTitleSubscribe = Utils.castView(view, R.id.tgl_title_subscribe, "field 'mTglTitleSubscribe'", ToggleButton.class);
        clickViews.add(view);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onButtonSubscribeOnTitleBarClick();
            }
        });
        // Bound as a plain View with no type check, as are mLevelLayout and tvLevelMore below.
        target.mImgVipInListening = Utils.findRequiredView(source, R.id.img_vip_in_listening, "field 'mImgVipInListening'");
        view = Utils.findRequiredView(source, R.id.btn_activity, "field 'mBtnActivity' and method 'onButtonActivityClick'");
        target.mBtnActivity = Utils.castView(view, R.id.btn_activity, "field 'mBtnActivity'", ImageView.class);
        clickViews.add(view);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onButtonActivityClick();
            }
        });
        // The ID and the field name differ here: tv_short_info fills mTvRichInfo.
        target.mTvRichInfo = Utils.findRequiredViewAsType(source, R.id.tv_short_info, "field 'mTvRichInfo'", TextView.class);
        target.mTvLimitFreeDowntime = Utils.findRequiredViewAsType(source, R.id.tv_limit_free_downtime, "field 'mTvLimitFreeDowntime'", DowntimeTextView.class);
        target.mTvReadCount = Utils.findRequiredViewAsType(source, R.id.tvReadCount, "field 'mTvReadCount'", TextView.class);
        // IDs map across the names: R.id.vgRankShow fills mVgReadRankShow, and R.id.vgReadRankShow
        // fills mReadRankContainer on the next line.
        target.mVgReadRankShow = Utils.findRequiredViewAsType(source, R.id.vgRankShow, "field 'mVgReadRankShow'", RankShowLayout.class);
        target.mReadRankContainer = Utils.findRequiredViewAsType(source, R.id.vgReadRankShow, "field 'mReadRankContainer'", ViewGroup.class);
        target.mImgReadRec = Utils.findRequiredViewAsType(source, R.id.imgReadRec, "field 'mImgReadRec'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.btnPunchState, "field 'mBtnPunchState' and method 'onButtonPunchStateClick'");
        target.mBtnPunchState = Utils.castView(view, R.id.btnPunchState, "field 'mBtnPunchState'", ImageView.class);
        clickViews.add(view);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onButtonPunchStateClick();
            }
        });
        // The punch-state text and the punch-state icon both call onButtonPunchStateClick, so
        // tapping either one has the same effect.
        view = Utils.findRequiredView(source, R.id.txtPunchState, "field 'mTxtPunchState' and method 'onButtonPunchStateClick'");
        target.mTxtPunchState = Utils.castView(view, R.id.txtPunchState, "field 'mTxtPunchState'", TextView.class);
        clickViews.add(view);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onButtonPunchStateClick();
            }
        });
        target.mLevelLayout = Utils.findRequiredView(source, R.id.level_layout, "field 'mLevelLayout'");
        target.ivLevel = Utils.findRequiredViewAsType(source, R.id.iv_level, "field 'ivLevel'", ImageView.class);
        target.tvLevelDesc = Utils.findRequiredViewAsType(source, R.id.tv_level_desc, "field 'tvLevelDesc'", TextView.class);
        target.tvLevelMore = Utils.findRequiredView(source, R.id.tv_level_more, "field 'tvLevelMore'");
    }

    /**
     * Clears the bound fields and click handlers. Unbinding twice throws, as in ButterKnife.
     */
    @Override
    public void unbind() {
        AlbumFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared first, so any later unbind call reaches the exception above.
        this.target = null;
        // Every field set in the constructor is nulled, so the fragment holds no views once its
        // view hierarchy is gone.
        target.mCoordinatorLayout = null;
        target.mAppBarLayout = null;
        target.mTabLayout = null;
        target.mViewPager = null;
        target.mTxtName = null;
        target.mTagLayout = null;
        target.mImgCover = null;
        target.mTxtSubscription = null;
        target.mTglSubscribe = null;
        target.mLlOrder = null;
        target.mImgTitle = null;
        target.mTxtTitle = null;
        target.mTglTitleSubscribe = null;
        target.mImgVipInListening = null;
        target.mBtnActivity = null;
        target.mTvRichInfo = null;
        target.mTvLimitFreeDowntime = null;
        target.mTvReadCount = null;
        target.mVgReadRankShow = null;
        target.mReadRankContainer = null;
        target.mImgReadRec = null;
        target.mBtnPunchState = null;
        target.mTxtPunchState = null;
        target.mLevelLayout = null;
        target.ivLevel = null;
        target.tvLevelDesc = null;
        target.tvLevelMore = null;
        // The anonymous listeners capture target, so removing them stops the views from keeping
        // the fragment reachable.
        for (View v : clickViews) {
            v.setOnClickListener(null);
        }
        // Emptied so this binding no longer references any view.
        clickViews.clear();
    }
}
