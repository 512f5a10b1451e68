/*
 * Hosts two tabbed result pages, albums first and tracks second, in a ViewPager, and builds both
 * child pages from the keyword passed to newInstance. The children report their totals back
 * through onAlbumCountChanged and onTrackCountChanged. Those callbacks relabel the tabs with the
 * counts and, once both counts have arrived, send a single result-type analytics event. search
 * points both children at a new keyword, or with a null keyword treats both counts as zero. Page
 * and click-event calls are forwarded to the parent fragment, which must be a
 * BaseAnalyticsFragment.
 */
package com.ximalaya.ting.kid.fragment.search;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.google.android.material.tabs.TabLayout;
import com.ximalaya.ting.kid.BaseAnalyticsFragment;
import com.ximalaya.ting.kid.adapter.TabPagerAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.ximalaya.ting.kid.search.viewmodel.HotWordsViewModel;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class SearchResultManageFragment extends SlideTitleFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SearchResultFragment albumFragment;
    private SearchResultTrackFragment trackFragment;
    private HotWordsViewModel searchResultViewModel;
    /**
     * Set by the first combined result event and cleared by no method in this class, so that event
     * goes out at most once per instance.
     */
    private boolean resultEventSent = false;
    private boolean trackCountReceived = false;
    private boolean albumCountReceived = false;
    /**
     * Both counts stay 0 until the children report, so a tab switch before any result flags both
     * noAlbum and noTrack.
     */
    private int trackCount;
    private int albumCount;
    /**
     * Album model ids from the last album report, attached to the combined event; null after
     * search ran with a null keyword.
     */
    private List<Event.ModelId> modelIds;

    /**
     * Returned by createClickEvent when there is no parent; the same instance is handed out on
     * every such call.
     */
    private final Event defaultEvent = new Event();

    /**
     * Casts the parent directly, so a parent that is not a BaseAnalyticsFragment throws
     * ClassCastException; null is returned only when there is no parent.
     */
    private BaseAnalyticsFragment getHostFragment() {
        Fragment parentFragment = getParentFragment();
        return parentFragment != null ? ((BaseAnalyticsFragment) parentFragment) : null;
    }

    public static SearchResultManageFragment newInstance(String keyWord) {
        SearchResultManageFragment searchResultManageFragment = new SearchResultManageFragment();
        Bundle args = new Bundle();
        args.putString("arg.key_word", keyWord);
        searchResultManageFragment.setArguments(args);
        return searchResultManageFragment;
    }

    @Override
    protected boolean isPageViewEnabled() {
        return false;
    }

    private void setupViews() {
        String keyWord = null;
        if (getArguments() != null) {
            keyWord = getArguments().getString("arg.key_word");
        }
        tabLayout = findChild(R.id.tab_layout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager = findChild(R.id.view_pager);

        inflateTabLayout();

        // The tab order fixes the indices used elsewhere: 0 is the album page and 1 the track
        // page, matching getTabAt(0) and getTabAt(1) in the count callbacks.
        List<TabPagerAdapter.Tab> tabList = new ArrayList<>();
        tabList.add(new TabPagerAdapter.Tab(getString(R.string.download_album),
                albumFragment = SearchResultFragment.newInstance(keyWord)));
        tabList.add(new TabPagerAdapter.Tab(getString(R.string.download_track),
                trackFragment = SearchResultTrackFragment.newInstance(keyWord)));

        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), tabList));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                TraceReporter.report(TraceEventId.SEARCH_RESULT_TAB, null, Pair.create("title", position == 0 ? "专辑" : "声音"));
                Event event = createClickEvent(new Event.Item()
                        .setModule("resultType")
                        .setItem(position == 0 ? "albumTab" : "trackTab"));
                // Example: switching to the track tab with albumCount 0 and trackCount 12 sends
                // item trackTab with noAlbum set and no noTrack prop.
                if (albumCount == 0) {
                    event.setProp("noAlbum", "1");
                }
                if (trackCount == 0) {
                    event.setProp("noTrack", "1");
                }
                event.send();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Runs after the adapter is set, so the tabs are built from the adapter's pages and their
        // titles.
        tabLayout.setupWithViewPager(viewPager);

        if (getParentFragment() != null) {
            // Scoped to the parent fragment, so this view model instance is shared with any other
            // fragment that asks the same parent for HotWordsViewModel.
            searchResultViewModel = ViewModelProviders.of(getParentFragment()).get(HotWordsViewModel.class);
            searchResultViewModel.setUserDataService(getUserDataService2(getAccountService().getSelectedChild()));
        }
    }

    /**
     * Only asks the shared view model to load hot words, and does nothing when setupViews found no
     * parent.
     */
    private void hideLoading() {
        if (searchResultViewModel != null) {
            searchResultViewModel.loadHotWords();
        }
    }

    /**
     * Either count callback may arrive first; whichever one completes the pair sends the combined
     * event.
     */
    public void onTrackCountChanged(int trackCount) {
        this.trackCount = trackCount;
        trackCountReceived = true;
        // The result event is sent once, after both album and track counts are known
        if (albumCountReceived && !resultEventSent) {
            resultEventSent = true;
            Event event = createClickEvent(new Event.Item()
                    .setModule("resultType")
                    .setItem("albumTab"));
            if (albumCount == 0) {
                event.setProp("noAlbum", "1");
            }
            if (this.trackCount == 0) {
                event.setProp("noTrack", "1");
            }
            // Only album ids are attached, and the list is null until onAlbumCountChanged has
            // supplied one.
            event.setResults(modelIds);
            event.send();
        }
        // tabLayout is null before setupViews, and getContext is null once detached, where
        // getString would fail; the count is stored either way.
        if (tabLayout != null && getContext() != null) {
            if (trackCount == 0) {
                hideLoading();
            }
            TabLayout.Tab tab = tabLayout.getTabAt(1);
            if (tab != null) {
                // The count is formatted into the localized tab title, so a count of 7 puts 7 into
                // the track label.
                tab.setText(String.format(getString(R.string.download_search_track_count), trackCount));
            }
        }
    }

    public void onAlbumCountChanged(int albumCount, List<Event.ModelId> modelIds) {
        this.albumCount = albumCount;
        this.modelIds = modelIds;
        albumCountReceived = true;
        // The result event is sent once, after both album and track counts are known
        if (!resultEventSent && trackCountReceived) {
            resultEventSent = true;
            Event event = createClickEvent(new Event.Item()
                    .setModule("resultType")
                    .setItem("albumTab"));
            if (this.albumCount == 0) {
                event.setProp("noAlbum", "1");
            }
            if (trackCount == 0) {
                event.setProp("noTrack", "1");
            }
            event.setResults(this.modelIds);
            event.send();
        }
        if (tabLayout != null && getContext() != null) {
            if (albumCount == 0) {
                hideLoading();
            }
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            if (tab != null) {
                tab.setText(String.format(
                        getString(R.string.download_search_album_count), albumCount));
            }
        }
    }

    /**
     * Empties the album and track result lists. The child references are null until setupViews
     * has run.
     */
    public void clearResult() {
        if (albumFragment != null) {
            albumFragment.clearResult();
        }
        if (trackFragment != null) {
            trackFragment.clearResult();
        }
    }

    /**
     * Every search returns the pager to the album tab first.
     */
    public void search(String keyword) {
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
        // A null keyword runs both callbacks with 0: both tabs show 0, hot words are requested,
        // and an unsent combined event goes out flagged noAlbum and noTrack.
        if (keyword == null) {
            onAlbumCountChanged(0, null);
            onTrackCountChanged(0);
        } else {
            if (albumFragment != null) {
                albumFragment.setKeyword(keyword);
                albumFragment.onRetry();
            }
            // The track page's onRetry returns without loading until its views exist, so an early
            // call only stores the keyword.
            if (trackFragment != null) {
                trackFragment.setKeyword(keyword);
                trackFragment.onRetry();
            }
        }
    }

    @Override
    public Event.Page getCurPage2() {
        // Page data comes from the parent fragment, which has to be attached here.
        return getHostFragment().getCurPage2();
    }

    @Override
    public Event.Page getDefaultRootPage() {
        return getHostFragment().getDefaultRootPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected boolean shouldShowLoading() {
        // Loading state is left to the child pages.
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_search_result_manage;
    }

    @Override
    protected boolean isChildFragment() {
        return true;
    }

    @Override
    public Event createClickEvent(Event.Item item) {
        // Delegating lets click events carry the parent's page data; without a parent, callers set
        // their props on the shared defaultEvent.
        BaseAnalyticsFragment hostFragment = getHostFragment();
        if (hostFragment != null) {
            return hostFragment.createClickEvent(item);
        }
        return defaultEvent;
    }

    @Override
    public Event createClickEvent(String item) {
        BaseAnalyticsFragment hostFragment = getHostFragment();
        if (hostFragment != null) {
            return hostFragment.createClickEvent(item);
        }
        return defaultEvent;
    }
}
