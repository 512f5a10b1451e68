/*
 * Hosts the download manager's three tabs (albums, single tracks and in-progress downloads) in a
 * ViewPager. It also shows the space taken by stored tracks next to the free external storage. The
 * space text is recomputed from a fresh track query whenever a download completes or tracks are
 * deleted. Two listeners handle this; they are registered in onViewCreated and removed in
 * onDestroyView. Page analytics, tab selection from intents and the tabs' visibility hints all go
 * to whichever tab fragment is current.
 */
package com.ximalaya.ting.kid.fragment.download;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ximalaya.download.android.DownloadTask;
import com.ximalaya.ting.kid.BaseAnalyticsFragment;
import com.ximalaya.ting.kid.BaseTitleFragment;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.service.listener.DownloadTrackListenerAdapter;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.ximalaya.ting.kid.service.download.DownloadTaskListener;
import com.ximalaya.ting.kid.service.download.callback.TrackFilterCallback;
import com.ximalaya.ting.kid.util.CacheUtils;
import com.ximalaya.ting.kid.util.StorageUtils;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadManageFragment extends SlideTitleFragment {

    private TextView spaceTakeView;
    private ViewPager viewPager;

    /**
     * Kept so that onDestroyView can unregister the same callback instance.
     */
    private TrackFilterCallback downloadCallback;

    private DownloadTrackListenerAdapter trackDbListener;

    /**
     * Pairs a tab title with a fragment instance. TabPagerAdapter hands out these same instances.
     */
    private static class TabItem {
        private String title;
        private BaseTitleFragment fragment;

        TabItem(String title, BaseTitleFragment fragment) {
            this.title = title;
            this.fragment = fragment;
        }

        public BaseTitleFragment getFragment() {
            return fragment;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * The lengths are summed into a long so that large totals do not overflow an int.
     */
    private long sumContentLength(List<DownloadTrack> downloadTracks) {
        long sum = 0;
        for (DownloadTrack track : downloadTracks) {
            sum += track.getContentLength();
        }
        return sum;
    }

    private void registerListeners() {
        // A finished download changes the stored total, so the space text is rebuilt from a new
        // query rather than adjusted.
        getDownloadTrackService().registerDownloadCallback(downloadCallback = new TrackFilterCallback(new DownloadTaskListener() {
            @Override
            public void onComplete(DownloadTask downloadTask) {
                List<DownloadTrack> downloadTracks = getDownloadTrackService()
                        .queryTracks(1);
                updateSpaceText(downloadTracks);
            }
        }));

        // Both single and batch deletions trigger the same full re-query and text update.
        getDownloadTrackService().registerTrackDbListener(trackDbListener = new DownloadTrackListenerAdapter() {
            @Override
            public void delTrack(DownloadTrack track) {
                List<DownloadTrack> downloadTracks = getDownloadTrackService()
                        .queryTracks(1);
                updateSpaceText(downloadTracks);
            }

            @Override
            public void delTracks(List<DownloadTrack> tracks) {
                List<DownloadTrack> downloadTracks = getDownloadTrackService()
                        .queryTracks(1);
                updateSpaceText(downloadTracks);
            }
        });

        // Fills the space text once before any download or delete event arrives.
        updateSpaceText(getDownloadTrackService().queryTracks(1));
        showContent();
    }

    private void initViewPager() {
        viewPager = findChild(R.id.view_pager);
        // A limit of 4 with three tabs keeps every tab alive once it has been created.
        viewPager.setOffscreenPageLimit(4);
        spaceTakeView = findChild(R.id.tv_space_take);

        inflateTabLayout();

        List<TabItem> items = new ArrayList<>();
        items.add(new TabItem(getString(R.string.download_album), new DownloadAlbumFragment()));
        items.add(new TabItem(getString(R.string.download_track), new DownloadTrackFragment()));
        items.add(new TabItem(getString(R.string.download_downloading), new DownloadingFragment2()));
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), items));
    }

    @Override
    protected void onTabLayoutReady(TabLayout tabLayout) {
        tabLayout.setTabTextColors(
                ContextCompat.getColor(activity, R.color.download_tab_txt_color),
                ContextCompat.getColor(activity, R.color.download_tab_selected_txt_color));
        tabLayout.setupWithViewPager(viewPager);
    }

    // 更新可用空间说明
    public void updateSpaceText(List<DownloadTrack> tracks) {
        // Free external storage is shown beside the space the given tracks use.
        String availableSpaceText = CacheUtils.formatSize(StorageUtils.getExternalAvailableSpace());
        String sizeText = CacheUtils.formatSize(sumContentLength(tracks));
        spaceTakeView.setText(getString(R.string.download_space_take, sizeText, availableSpaceText));
    }

    /**
     * getItem returns the prebuilt tab instances instead of new ones, so getCurPage2 and the pause
     * and resume hooks can reach the current tab through it.
     */
    private static class TabPagerAdapter extends FragmentStatePagerAdapter {

        private List<TabItem> items;

        TabPagerAdapter(FragmentManager fm, List<TabItem> items) {
            super(fm);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return items.get(position).getTitle();
        }

        @Override
        public Fragment getItem(int position) {
            return items.get(position).getFragment();
        }
    }

    @Override
    public int getPlayerGravity() {
        return 1;
    }

    @Override
    public com.ximalaya.ting.kid.analytics.Event.Page getCurPage2() {
        // Returns null until the pager has an adapter; the cast needs every tab to be a
        // BaseAnalyticsFragment.
        if (viewPager != null && viewPager.getAdapter() != null) {
            return ((BaseAnalyticsFragment) ((TabPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem())).getCurPage2();
        }
        return null;
    }

    @Override
    public boolean handleNewIntent(Intent data) {
        // "arg.show_item" holds the tab index to show. A missing value gives -1, which leaves the
        // current tab as it is.
        int index = data.getIntExtra("arg.show_item", -1);
        if (viewPager != null && index != -1) {
            viewPager.setCurrentItem(index);
        }
        return true;
    }

    @Override
    protected boolean isPageViewEnabled() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_download_manage;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The listeners are removed before the view goes away; otherwise they would keep updating
        // a destroyed view.
        if (trackDbListener != null) {
            getDownloadTrackService().unregisterTrackDbListener(trackDbListener);
        }
        if (downloadCallback != null) {
            getDownloadTrackService().unregisterDownloadCallback(downloadCallback);
        }
        super.onDestroyView();
    }

    @Override
    public void onPauseView() {
        super.onPauseView();
        // Pausing marks the current tab as not visible, and onResumeView marks it visible again.
        if (viewPager != null && viewPager.getAdapter() != null) {
            ((TabPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem()).setUserVisibleHint(false);
        }
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        if (viewPager != null && viewPager.getAdapter() != null) {
            ((TabPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem()).setUserVisibleHint(true);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViewPager must come first, because it finds spaceTakeView, and registerListeners
        // writes to that view straight away.
        initViewPager();
        registerListeners();
    }
}
