/*
 * Hosts the subscription tabs (albums, tracks, picture books) in a ViewPager driven by a
 * TabLayout. It also builds the page analytics event that each tab fragment fetches through
 * getParentFragment(). Page-time tracking starts in onResume and ends in onPause.
 */
package com.ximalaya.ting.kid.fragment.subscribe;

import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.tabs.TabLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import com.jaltalor.platform.trace.PageTracker;
import com.jaltalor.platform.trace.TraceEvent;
import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.adapter.TrackTabAdapter;
import com.ximalaya.ting.kid.adapter.TrackTabAdapter.TabItem;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.fragment.UpstairsFragment;

import java.util.ArrayList;
import java.util.List;

public class SubscribeManageFragment extends UpstairsFragment {

    private ViewPager viewPager;

    @Override
    protected boolean isTopFragment() {
        return false;
    }

    @Override
    public int getPlayerGravity() {
        return 1;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fr_subscribe_manage;
    }

    private void initViewPager() {
        // viewPager is assigned before inflateTabLayout, so it is already set whenever
        // onTabLayoutReady binds the tabs to it.
        this.viewPager = (ViewPager) findView(R.id.view_pager);

        findView(R.id.tool_bar).setVisibility(View.GONE);

        inflateTabLayout();

        final List<TabItem> items = new ArrayList<>();
        // List order is tab order: albums first, then tracks, then picture books, each titled from
        // a string resource.
        items.add(new TabItem(getString(R.string.subscribe_album), new SubscribeAlbumFragment()));
        items.add(new TabItem(getString(R.string.subscribe_track), new SubscribeTrackFragment()));
        items.add(new TabItem(getString(R.string.subscribe_pic), new SubscribePicBooksFragment()));

        // The child fragment manager makes each tab fragment a child of this one. That is why
        // their scheduleStateUpdate casts getParentFragment() to reach this class.
        this.viewPager.setAdapter(new TrackTabAdapter(getChildFragmentManager(), items));
        // A limit of 4 is above the three pages, so once created, every tab stays attached while
        // swiping and keeps its listeners and loaded data.
        this.viewPager.setOffscreenPageLimit(4);
    }

    @Override
    protected void onTabLayoutReady(TabLayout layout) {
        // TabLayout takes the normal (unselected) color first and the selected color second.
        layout.setTabTextColors(
                ContextCompat.getColor(activity2, R.color.color_40CAEE),
                ContextCompat.getColor(activity2, R.color.color_8A8A8A));
        // Creates tabs from the pager's pages and keeps tab selection and page position in sync.
        layout.setupWithViewPager(viewPager);
    }

    @Override
    public Event.Page scheduleStateUpdate() {
        // The page id is the child id plus "-subscribe": child id 42 gives "42-subscribe". With no
        // selected child, no page id is set.
        Event.Page page = new Event.Page().setPage("me-subscribe");
        Child child = getAccountService().getSelectedChild();
        if (child != null) {
            page.setPageId(child.getId() + "-subscribe");
        }
        return page;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume, so each visible stretch is timed separately.
        PageTracker.onPageEnd(TraceEvent.MY_SUBSCRIBE);
    }

    @Override
    public void onResume() {
        super.onResume();
        PageTracker.onPageStart(TraceEvent.MY_SUBSCRIBE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewPager();
    }

}
