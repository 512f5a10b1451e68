/*
 * Shows track results for one keyword as a list in portrait or a two-column grid in landscape,
 * with three sort buttons above it. loadTracks, onRetry and the sort buttons prepare a
 * SearchTracksViewModel and load with the current keyword and sort order. A single observer on
 * that view model fills the adapter and reports the total to the parent
 * SearchResultManageFragment. Hot words come from a HotWordsViewModel scoped to the grandparent
 * fragment, and a tapped word either opens as a link or is published through that grandparent's
 * StringViewModel. Track taps send an analytics event and open a course unit or track page.
 */
package com.ximalaya.ting.kid.fragment.search;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.ximalaya.ting.kid.BaseAnalyticsFragment;
import com.ximalaya.ting.kid.adapter.SearchTrackAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.search.HotWord;
import com.ximalaya.ting.kid.domain.model.search.SearchTrack;
import com.ximalaya.ting.kid.domain.service.UserDataService;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.search.viewmodel.HotWordsViewModel;
import com.ximalaya.ting.kid.search.viewmodel.SearchTracksViewModel;
import com.ximalaya.ting.kid.search.viewmodel.StringViewModel;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.viewmodel.common.LiveDataObserver;
import com.ximalaya.ting.kid.viewmodel.common.Result2;
import com.ximalaya.ting.kid.widget.GridSpacingDecoration2;
import com.ximalaya.ting.kid.widget.HotWordView;
import com.ximalaya.ting.kid.widget.ListBottomSpaceDivider;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class SearchResultTrackFragment extends BaseAnalyticsFragment {

    private XRecyclerView recyclerView;
    private HotWordView hotWordView;

    private TextView commonSortView;
    private TextView latestUpdateSortView;
    private TextView mostStarSortView;
    private View loadingIndicator;

    private SearchTrackAdapter trackAdapter;

    /**
     * Created on the first loadTracks call, scoped to this fragment, and reused for every later
     * load.
     */
    private SearchTracksViewModel trackViewModel;
    /**
     * Stays null when there is no grandparent fragment.
     */
    private StringViewModel hotWordViewModel;

    private String keyword;
    /**
     * Set by selectSortType; initViews selects common order before any load can run, so each load
     * in this class has a value.
     */
    private UserDataService.SearchOrder sortType;

    /**
     * All analytics calls go to this parent, which is the SearchResultManageFragment when that
     * class builds this page.
     */
    private BaseAnalyticsFragment getParentSearchFragment() {
        return (BaseAnalyticsFragment) getParentFragment();
    }

    public static SearchResultTrackFragment newInstance(String keyWord) {
        SearchResultTrackFragment searchResultFragment = new SearchResultTrackFragment();
        Bundle args = new Bundle();
        args.putString("arg.key_word", keyWord);
        searchResultFragment.setArguments(args);
        return searchResultFragment;
    }

    /**
     * Landscape gets two columns with grid_space_width spacing; portrait gets a list with bottom
     * space of floating_bar_height. The span count of 2 has to match createLayoutManager.
     */
    private RecyclerView.ItemDecoration createItemDecoration() {
        if (isLandscape()) {
            return new GridSpacingDecoration2(2, getDimensionPixels(R.dimen.grid_space_width), true);
        }

        return new ListBottomSpaceDivider(getContext(),
                getResources().getDimensionPixelOffset(R.dimen.floating_bar_height));
    }

    private RecyclerView.LayoutManager createLayoutManager() {
        if (isLandscape()) {
            return new GridLayoutManager(activity, 2);
        }

        return new LinearLayoutManager(activity);
    }

    private void initViews() {
        loadingIndicator = findChild(R.id.searchLoadingIndicator);
        commonSortView = findChild(R.id.txtSortTypeCommon);
        commonSortView.setOnClickListener(sortClickListener);
        latestUpdateSortView = findChild(R.id.txtSortTypeLatestUpdate);
        latestUpdateSortView.setOnClickListener(sortClickListener);
        mostStarSortView = findChild(R.id.txtSortTypeMostStar);
        mostStarSortView.setOnClickListener(sortClickListener);

        // Selecting common order here sets sortType before any load and also reports a sort-type
        // trace event.
        selectSortType(commonSortView);

        recyclerView = findChild(R.id.recycler_view);
        hotWordView = findChild(R.id.hot_word_view);

        recyclerView.setEmptyView(findChild(R.id.empty_view));
        // Load-more stays off until the first result arrives; onDataChange then turns it on and
        // sets noMore from hasMore.
        recyclerView.setNoMore(true);

        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.addItemDecoration(createItemDecoration());
        recyclerView.setLayoutManager(createLayoutManager());

        trackAdapter = new SearchTrackAdapter(getContext());
        recyclerView.setAdapter(trackAdapter);

        // Without a parent there is no grandparent either, so the hot-word wiring is skipped and
        // hotWordViewModel stays null.
        if (getParentFragment() == null) {
            return;
        }

        // This grandparent is the fragment whose HotWordsViewModel the manage page asks to load
        // hot words, so those loads reach this view.
        Fragment searchFragment = getParentFragment().getParentFragment();

        if (searchFragment != null) {
            HotWordsViewModel searchViewModel = ViewModelProviders.of(searchFragment).get(HotWordsViewModel.class);
            // The observer is tied to the view lifecycle, so it is removed when the view is
            // destroyed; errors are ignored.
            searchViewModel.getHotWords().observe(getViewLifecycleOwner(), new LiveDataObserver<>(new LiveDataObserver.OnDataChangeListener<List<HotWord>>() {
                @Override
                public void onDataChange(List<HotWord> data) {
                    hotWordView.setData(data);
                }

                @Override
                public void onError(Throwable t) {

                }
            }));
            hotWordViewModel = ViewModelProviders.of(searchFragment).get(StringViewModel.class);
        }
    }

    /**
     * Has to run after initViews, which creates recyclerView, hotWordView and trackAdapter.
     */
    void setListeners() {
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadTracks();
            }

            @Override
            public void onLoadMore() {
                // Further pages load without the reset steps; with none left, only the footer's
                // load-more state is completed.
                if (trackViewModel.hasMore()) {
                    trackViewModel.loadTracks();
                } else {
                    recyclerView.loadMoreComplete();
                }
            }
        });

        hotWordView.setOnItemClickListener(this::onHotWordClick);

        trackAdapter.setOnTrackClickListener(new SearchTrackAdapter.GuardedTrackClickListener() {
            @Override
            public void onTrackSelected(List<SearchTrack> tracks, SearchTrack track) {
                // Example: tapping the third of 20 tracks sends totalNumber 20 and srcPosition 3;
                // indexOf finds the first equal track, so duplicates share the first position.
                createClickEvent(new Event.Item()
                        .setModule("resultType")
                        .setItemId(track.getTrackId())
                        .setItem("trackTab"))
                        .setType("track")
                        .setTotalNumber(tracks.size())
                        .setKeyword(keyword)
                        .setSrcPosition(tracks.indexOf(track) + 1)
                        .setResults(buildModelIds(tracks))
                        .send();

                TraceReporter.report(TraceEventId.SEARCH_RESULT_CONTENT, null,
                        Pair.create("title", track.getRecordTitle()),
                        Pair.create("id", String.valueOf(track.getAlbumId())),
                        Pair.create("extValue", getString(R.string.download_track)));
                // Class tracks open the course unit detail by album, course and record id; other
                // tracks open the search track page with the whole track.
                if (track.isClass()) {
                    Navigator.openCourseUnitDetail(SearchResultTrackFragment.this,
                            track.getAlbumId(), track.getCourseId(), 0, track.getRecordId());
                } else {
                    Navigator.openSearchTrack(SearchResultTrackFragment.this, track);
                }
            }
        });
    }

    private void onHotWordClick(HotWord hotWord) {
        // The same recommend item is sent as a click and also stored with setRootItem.
        sendClickEvent(new Event.Item()
                .setModule("recommend")
                .setItemId(hotWord.value));

        setRootItem(new Event.Item()
                .setModule("recommend")
                .setItemId(hotWord.value));

        // Links jump through SchemaController; plain words are wrapped in a Result2 and published
        // to the grandparent's StringViewModel for its observers.
        if (hotWord.isJumpLink()) {
            SchemaController.jump(activity, hotWord.linkUrl);
        } else {
            Result2<String> result = new Result2<>();
            result.setValue(hotWord.value);
            hotWordViewModel.getText().setValue(result);
        }
    }

    private void loadTracks() {
        // The observer is added only when the view model is first created, so repeated loads add
        // no observers; its owner is the fragment, not the view lifecycle.
        if (trackViewModel == null) {
            trackViewModel = ViewModelProviders.of(this).get(SearchTracksViewModel.class);
            trackViewModel.getSearchTracks().observe(this,
                    new LiveDataObserver<>(new LiveDataObserver.OnDataChangeListener<List<SearchTrack>>() {

                        @Override
                        public void onDataChange(List<SearchTrack> data) {
                            loadingIndicator.setVisibility(View.INVISIBLE);
                            showContent();
                            // The adapter gets the keyword the view model searched with, which
                            // differs from this.keyword if setKeyword ran without a reload.
                            trackAdapter.setKeyword(trackViewModel.getKeyword());
                            trackAdapter.setTracks(data);

                            // Both completions are signalled because this one callback serves
                            // first loads, reloads and load-more pages.
                            recyclerView.refreshComplete();
                            recyclerView.loadMoreComplete();

                            recyclerView.setLoadingMoreEnabled(true);
                            recyclerView.setNoMore(!trackViewModel.hasMore());

                            // The count is reported on every delivery, including load-more pages;
                            // the manage page sends its combined event only once.
                            updateTrackCount(trackViewModel.getTrackCount());

                            trackAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Throwable t) {
                            loadingIndicator.setVisibility(View.INVISIBLE);

                            showErrorFor(t);
                        }
                    }));
        }
        // Same three-step sequence as sortClickListener; load-more skips the first two steps and
        // calls loadTracks alone.
        trackViewModel.initLoader();
        trackViewModel.setSearchParams(keyword, sortType);
        trackViewModel.loadTracks();
    }

    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectSortType((TextView) v);
            // Either observer callback hides the indicator again.
            loadingIndicator.setVisibility(View.VISIBLE);

            trackViewModel.initLoader();
            trackViewModel.setSearchParams(keyword, sortType);
            trackViewModel.loadTracks();
        }
    };

    private void selectSortType(TextView textView) {
        Typeface typefaceNormal = Typeface.defaultFromStyle(Typeface.NORMAL);
        Typeface typefaceBold = Typeface.defaultFromStyle(Typeface.BOLD);

        // All three views are reset to normal weight first, so exactly one ends up selected and
        // bold; the size stays 14dp for all of them.
        commonSortView.setSelected(false);
        commonSortView.setTypeface(typefaceNormal);
        commonSortView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        latestUpdateSortView.setSelected(false);
        latestUpdateSortView.setTypeface(typefaceNormal);
        latestUpdateSortView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        mostStarSortView.setSelected(false);
        mostStarSortView.setTypeface(typefaceNormal);
        mostStarSortView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        textView.setSelected(true);
        textView.setTypeface(typefaceBold);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        // Any view other than the first two maps to MostStar.
        if (textView == commonSortView) {
            sortType = UserDataService.SearchOrder.Common;
        } else if (textView == latestUpdateSortView) {
            sortType = UserDataService.SearchOrder.LatestUpdate;
        } else {
            sortType = UserDataService.SearchOrder.MostStar;
        }
        // Reports the chosen label, including the initial selection from initViews.
        TraceReporter.report(TraceEventId.SEARCH_RESULT_TYPE, null, new Pair<>("item", textView.getText().toString()),
                new Pair<>("title", getString(R.string.download_track)));
    }

    private void updateTrackCount(int trackCount) {
        Fragment fragment = getParentFragment();
        // Counts are passed on only when the parent is a SearchResultManageFragment.
        if (fragment instanceof SearchResultManageFragment) {
            ((SearchResultManageFragment) fragment).onTrackCountChanged(trackCount);
        }
    }

    private List<Event.ModelId> buildModelIds(List<SearchTrack> tracks) {
        List<Event.ModelId> modelIds = new ArrayList<>();
        // A null list gives an empty list; otherwise each track becomes its record id typed as
        // track, in list order.
        if (tracks != null) {
            for (SearchTrack t : tracks) {
                modelIds.add(new Event.ModelId(String.valueOf(t.getRecordId()),
                        "track"));
            }
        }
        return modelIds;
    }

    @Override
    protected void onRetry() {
        // Before initViews there is nothing to show results in, so search calls that arrive early
        // only update the keyword.
        if (recyclerView == null) {
            return;
        }
        showErrorState();
        loadTracks();
    }

    @Override
    public Event.Page getCurPage2() {
        return getParentSearchFragment().getCurPage2();
    }

    @Override
    public Event.Page getDefaultRootPage() {
        return getParentSearchFragment().getDefaultRootPage();
    }

    /**
     * Empties the track list. The adapter is null until the view is created, and then nothing is
     * cleared.
     */
    public void clearResult() {
        if (trackAdapter != null) {
            trackAdapter.setTracks(null);
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The initial keyword comes from the arguments. setKeyword replaces it later.
        if (getArguments() != null) {
            keyword = getArguments().getString("arg.key_word");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
        setListeners();
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected boolean isPageViewEnabled() {
        return false;
    }

    @Override
    protected boolean shouldShowLoading() {
        return true;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_search_result;
    }

    @Override
    protected boolean isChildFragment() {
        return true;
    }

    @Override
    public Event createClickEvent(Event.Item item) {
        // There is no fallback here; when the parent is a SearchResultManageFragment, that class
        // supplies its default event if it has no host.
        return getParentSearchFragment().createClickEvent(item);
    }

    @Override
    public Event createClickEvent(String item) {
        return getParentSearchFragment().createClickEvent(item);
    }
}
