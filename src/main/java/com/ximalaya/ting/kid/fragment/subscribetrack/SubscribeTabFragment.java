/*
 * Hosts a three-page tab pager of subscription lists (albums, tracks, picture books) and reports
 * page analytics and trace events for the subscription screen. onViewCreated calls initTabs, which
 * builds the pager and its adapter and then inflates the tab layout; onTabLayoutReady colours the
 * tab text and binds the tabs to that pager. getCurPage2 supplies the page identity that the album
 * and picture-book child fragments borrow from their parent.
 */
package com.ximalaya.ting.kid.fragment.subscribetrack;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.jaltalor.platform.trace.TraceEvent;
import com.jaltalor.platform.trace.TraceReporter;
import com.google.android.material.tabs.TabLayout;
import com.ximalaya.ting.kid.adapter.TabPagerAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.ximalaya.ting.kid.network.SchemaLoginTarget;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class SubscribeTabFragment extends SlideTitleFragment implements SchemaLoginTarget {
    private ViewPager viewPager;

    /**
     * The pager field is assigned before inflateTabLayout runs, so it is already set when
     * onTabLayoutReady binds the tabs to it; tabs appear in the order they are added here.
     */
    private void initTabs() {
        viewPager = findChild(R.id.view_pager);
        findChild(R.id.tv_space_take).setVisibility(View.GONE);
        inflateTabLayout();
        List<TabPagerAdapter.Tab> subscribedTabs = new ArrayList<>();
        subscribedTabs.add(new TabPagerAdapter.Tab(getString(R.string.download_album), new SubscribedAlbumFragment()));
        subscribedTabs.add(new TabPagerAdapter.Tab(getString(R.string.download_track), new SubscribeTrackFragment()));
        subscribedTabs.add(new TabPagerAdapter.Tab(getString(R.string.pic_book), new SubscribedPicBookFragment()));
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), subscribedTabs));
        // A limit of 4 exceeds the three pages, so every tab fragment stays alive while switching
        // tabs instead of being rebuilt.
        viewPager.setOffscreenPageLimit(4);
    }

    @Override
    protected boolean shouldShowLoading() {
        return false;
    }

    @Override
    protected void onTabLayoutReady(TabLayout tabLayout) {
        // setupWithViewPager fills the tabs from the pager adapter's page titles, so the tab text
        // comes from the titles given in initTabs.
        tabLayout.setTabTextColors(ContextCompat.getColor(activity, R.color.download_tab_txt_color),
                ContextCompat.getColor(activity, R.color.download_tab_selected_txt_color));
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_download_manage;
    }

    @Override
    public Event.Page getCurPage2() {
        Event.Page page = new Event.Page().setPage("me-subscribe");
        Child child = getAccountService().getSelectedChild();
        if (child != null) {
            page.setPageId(String.valueOf(child.getId()) + "-subscribe");
        }
        return page;
    }

    @Override
    public int getPlayerGravity() {
        return 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        TraceReporter.reportTraceEvent(TraceEvent.MY_SUBSCRIBE);
    }

    @Override
    public void onResume() {
        super.onResume();
        TraceReporter.reportTraceEventCode(TraceEvent.MY_SUBSCRIBE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTabs();
    }
}
