/*
 * Shows a pager of record player tabs for one UGC item, identified by the album id and track id
 * from the arguments. onRetry queries that item's detail. On success it detaches the sample list
 * from the result, sets the cover URL, and builds one or two tabs from the read type, each holding
 * the sample of the matching type. isLandscape picks RecordPlayerFragment2 or RecordPlayerFragment
 * for each tab. On error the network-error state is shown.
 */
package com.ximalaya.ting.kid.fragment.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.adapter.FragmentTabAdapter;
import com.ximalaya.ting.kid.domain.model.record.RecordUgcInfo;
import com.ximalaya.ting.kid.domain.model.record.RecordUgcSampleInfo;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.fragment.RecordPlayerFragment;
import com.ximalaya.ting.kid.fragment.RecordPlayerFragment2;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class RecordPlayerContainerFragment extends SlideTitleFragment {

    private ViewPager viewPager;
    private FragmentTabAdapter pagerAdapter;
    private TabLayout tabLayout;

    private long albumId;
    private long trackId;
    private String coverUrl;

    private void addReadAloudTab(RecordUgcInfo recordUgcInfo, List<FragmentTabAdapter.Tab> tabs, List<RecordUgcSampleInfo> list) {
        // The tab for read type 1 receives the first sample of type 1, or null if none exists.
        RecordUgcSampleInfo sampleInfo = findSampleByType(1, list);
        SlideTitleFragment fragment = isLandscape() ? RecordPlayerFragment2.newInstance(
                1, sampleInfo, recordUgcInfo)
                : RecordPlayerFragment.newInstance(1, sampleInfo, recordUgcInfo);
        tabs.add(new FragmentTabAdapter.Tab("朗读", fragment));
    }

    private void addRecitationTab(RecordUgcInfo recordUgcInfo, List<FragmentTabAdapter.Tab> tabs, List<RecordUgcSampleInfo> list) {
        // The tab for read type 2 receives the first sample of type 2, or null if none exists.
        RecordUgcSampleInfo sampleInfo = findSampleByType(2, list);
        SlideTitleFragment fragment = isLandscape() ? RecordPlayerFragment2.newInstance(
                2, sampleInfo, recordUgcInfo)
                : RecordPlayerFragment.newInstance(2, sampleInfo, recordUgcInfo);
        tabs.add(new FragmentTabAdapter.Tab("背诵", fragment));
    }

    private RecordUgcSampleInfo findSampleByType(int type, List<RecordUgcSampleInfo> list) {
        // Returns the first item whose read type equals type; a null, empty or unmatched list
        // yields null.
        if (list == null || list.isEmpty()) {
            return null;
        }

        for (RecordUgcSampleInfo item : list) {
            if (item.getReadType() == type) {
                return item;
            }
        }
        return null;
    }

    private void onBackClick(View view) {
        onTitleLeftClick();
    }

    private void openMyRecords(View v) {
        // Opens RecordManageFragment.
        Intent intent = new Intent(getActivity(), RecordManageFragment.class);
        startFragment(intent);
    }

    @Override
    protected View getInsetView() {
        return findChild(R.id.ll_record_title);
    }

    @Override
    protected boolean isSwipeEnabled() {
        return true;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_container_record_player;
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected void onRetry() {
        TingApplication.getInstance().getServiceManager().getContentService().queryUGCDetail(albumId, trackId, new TingService.CallbackAdapter<RecordUgcInfo>() {
            @Override
            protected void handleSuccess(final RecordUgcInfo result) {
                // The tabs are built on the fragment's task queue rather than inside the service
                // callback.
                postTask(() -> populateTabs(result));
            }

            @Override
            protected void handleError(Throwable t) {
                showNetworkError();
            }

            private void populateTabs(final RecordUgcInfo result) {
                List<FragmentTabAdapter.Tab> tabs = new ArrayList<>();
                List<RecordUgcSampleInfo> list = result.getData();
                // The sample list is removed from the result before the result goes to the
                // players; each player gets its own sample separately.
                result.setData(null);
                result.setCoverUrl(coverUrl);
                // Type 1 gives one tab and type 2 one tab, while type 3 gives both in that order.
                // Any other value leaves the list empty and the pager with no pages.
                switch (result.getReadType()) {
                    case 1:
                        addReadAloudTab(result, tabs, list);
                        break;
                    case 2:
                        addRecitationTab(result, tabs, list);
                        break;
                    case 3:
                        addReadAloudTab(result, tabs, list);
                        addRecitationTab(result, tabs, list);
                        break;
                }
                // Each successful retry replaces the previous adapter with a new one.
                pagerAdapter = new FragmentTabAdapter(getChildFragmentManager(), tabs);
                viewPager.setAdapter(pagerAdapter);
                showContent();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ids and cover URL are read once here. Without arguments the ids stay 0 and the cover URL
        // stays null.
        if (getArguments() != null) {
            albumId = getArguments().getLong("arg.record_player_album_id");
            trackId = getArguments().getLong("arg.record_player_track_id");
            coverUrl = getArguments().getString("arg.record_player_cover_url");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = findChild(R.id.viewPager);
        findChild(R.id.iv_back).setOnClickListener(this::onBackClick);
        findChild(R.id.tvMyRecord).setOnClickListener(this::openMyRecords);
        tabLayout = findChild(R.id.tab_layout);
        // Colors for unselected and selected tab text.
        int normalColor = ContextCompat.getColor(activity, R.color.download_tab_txt_color);
        int selectColor = ContextCompat.getColor(activity, R.color.download_tab_selected_txt_color);
        tabLayout.setTabTextColors(normalColor, selectColor);
        // The tabs are linked before any adapter exists; TabLayout picks up the adapter set later
        // in populateTabs.
        tabLayout.setupWithViewPager(viewPager);
    }
}
