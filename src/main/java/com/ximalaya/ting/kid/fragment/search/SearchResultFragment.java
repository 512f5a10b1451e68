/*
 * Shows paged album search results for a keyword, with three sort tabs and a strip of hot words.
 * loadAlbums marks the load as a refresh or an append, sets the page on a SearchAlbumViewModel and
 * starts the query. The view model's result LiveData, observed once in refreshSearch, drives
 * onSearchResult, which fills or empties the list, updates paging state and reports the total
 * count to a parent SearchResultManageFragment. Sort clicks and load-more call loadAlbums, which
 * needs the view model, so refreshSearch (through onRefresh or onRetry) must run first. Hot words
 * and the chosen hot word are shared with the grandparent fragment through view models, and
 * analytics events are delegated to the parent fragment.
 */
package com.ximalaya.ting.kid.fragment.search;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.ximalaya.ting.kid.BaseAnalyticsFragment;
import com.ximalaya.ting.kid.ScreenUtils;
import com.ximalaya.ting.kid.adapter.NewSearchAlbumAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.search.AutoWord;
import com.ximalaya.ting.kid.domain.model.search.HotWord;
import com.ximalaya.ting.kid.domain.model.search.SearchAlbum;
import com.ximalaya.ting.kid.domain.service.UserDataService;
import com.ximalaya.ting.kid.search.viewmodel.HotWordsViewModel;
import com.ximalaya.ting.kid.search.viewmodel.SearchAlbumViewModel;
import com.ximalaya.ting.kid.search.viewmodel.StringViewModel;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.viewmodel.common.LiveDataObserver;
import com.ximalaya.ting.kid.viewmodel.common.Result2;
import com.ximalaya.ting.kid.widget.BottomSpaceDecoration;
import com.ximalaya.ting.kid.widget.GridSpacingDecoration2;
import com.ximalaya.ting.kid.widget.HotWordView;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends BaseAnalyticsFragment {

    private View loadingIndicator;
    private TextView sortCommonTab;
    private TextView sortLatestUpdateTab;
    private TextView sortMostStarTab;
    private XRecyclerView recyclerView;
    private HotWordView hotWordView;
    private SearchAlbumViewModel autoWordViewModel;
    private NewSearchAlbumAdapter adapter;
    private String keyword;
    private UserDataService.SearchOrder sortType;
    /**
     * Taken from the last response; while true, onLoadMore only ends the loading footer and sends
     * no query.
     */
    private boolean isLastPage;
    /**
     * True for a first-page query: the results replace the list and scroll to the top. False means
     * they are appended.
     */
    private boolean isRefresh;
    /**
     * Set when a query starts and cleared in onSearchResult for a non-null response; while true,
     * isTouchBlocked swallows touches on the list.
     */
    private boolean isLoading;
    private StringViewModel hotWordViewModel;

    /**
     * The keyword goes into the arguments so that onCreate can restore it when the fragment is
     * recreated.
     */
    public static SearchResultFragment newInstance(String keyword) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY_WORD, keyword);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The next page is the view model's current page plus one; for example, page 3 becomes 4
     * before the query is sent.
     */
    private void loadNextPage() {
        int nextPage = autoWordViewModel.getPage() + 1;
        autoWordViewModel.setPage(nextPage);
    }

    /**
     * Builds the page in a fixed order: the pinned hot album first, then the series albums, then
     * the plain album list. Each part is added only when present.
     */
    private void populateAlbums(AutoWord response) {
        saveKeyword(response);
        List<SearchAlbum> data = new ArrayList<>();
        if (data.size() > 0) {
            data.clear();
        }
        //设置置顶相关专辑
        if (response.getHotSearchAlbum() != null) {
            data.add(response.getHotSearchAlbum());
        }
        //将相关系列专辑添加到集合中
        if (response.getHotSearchSeriesAlbumResult() != null && response.getHotSearchSeriesAlbumResult().getList().size() > 0) {
            data.addAll(response.getHotSearchSeriesAlbumResult().getList());
        }
        if (response.getAlbumList() != null) {
            data.addAll(response.getAlbumList());
        }
        if (isRefresh) {
            adapter.setAlbums(data);
            recyclerView.scrollToPosition(0);
        } else {
            adapter.appendAlbums(data);
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void saveKeyword(AutoWord response) {
        adapter.setKeyword(response.getKeyValue());
    }

    /**
     * On a refresh the list is cleared. On load-more the albums already shown are kept, and only
     * the paging state changes.
     */
    private void showEmptyAlbums(AutoWord response) {
        loadingIndicator.setVisibility(View.INVISIBLE);
        showContent();
        updateLoadState(response);
        if (isRefresh) {
            adapter.setAlbums(null);
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        loadingIndicator = findChild(R.id.searchLoadingIndicator);
        sortCommonTab = findChild(R.id.txtSortTypeCommon);
        sortCommonTab.setOnClickListener(sortTabClickListener);
        sortLatestUpdateTab = findChild(R.id.txtSortTypeLatestUpdate);
        sortLatestUpdateTab.setOnClickListener(sortTabClickListener);
        sortMostStarTab = findChild(R.id.txtSortTypeMostStar);
        sortMostStarTab.setOnClickListener(sortTabClickListener);
        // Must come after all three tabs are found, because selectSortTab resets every tab. It
        // also sets the default Common order and sends a trace event when the view is built.
        selectSortTab(sortCommonTab);

        recyclerView = findChild(R.id.recycler_view);
        hotWordView = findChild(R.id.hot_word_view);
        recyclerView.setEmptyView(findChild(R.id.empty_view));
        // Loading more stays off until the first response; updateLoadState turns it on.
        recyclerView.setNoMore(true);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        // Landscape uses a two-column grid with 22dp spacing. Portrait uses a single column, with
        // bottom space equal to the floating bar height.
        if (isLandscape()) {
            recyclerView.addItemDecoration(new GridSpacingDecoration2(2, ScreenUtils.dpToPx(getContext(), 22), true));
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        } else {
            recyclerView.addItemDecoration(new BottomSpaceDecoration(getContext(), getResources().getDimensionPixelOffset(R.dimen.floating_bar_height)));
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        }

        recyclerView.setAdapter(adapter = new NewSearchAlbumAdapter(getContext()));

        // Without a parent fragment the method returns here, so the hot word observer,
        // hotWordViewModel and the touch listener are not set up.
        if (getParentFragment() == null) {
            return;
        }
        // The view models are scoped to the grandparent, so this fragment shares them with the
        // other fragments under it.
        Fragment parent = getParentFragment().getParentFragment();
        if (parent != null) {
            ViewModelProviders.of(parent)
                    .get(HotWordsViewModel.class)
                    .getHotWords()
                    .observe(getViewLifecycleOwner(), new LiveDataObserver<>(new LiveDataObserver.OnDataChangeListener<List<HotWord>>() {
                        @Override
                        public void onDataChange(List<HotWord> hotWords) {
                            hotWordView.setData(hotWords);
                        }

                        @Override
                        public void onError(Throwable error) {

                        }
                    }));

            // onHotWordClick posts the chosen word into this shared model.
            hotWordViewModel = ViewModelProviders.of(parent).get(StringViewModel.class);
        }

        recyclerView.setOnTouchListener((view, event) -> isTouchBlocked(view, event));
    }

    // Swallow touches on the list while a query is running
    private boolean isTouchBlocked(View view, MotionEvent event) {
        if (isLoading) {
            return true;
        }

        return false;
    }

    /**
     * Results count as content when either the album list or the series list is non-empty; a
     * pinned hot album alone leads to the empty path. For example, no albums and two series albums
     * still fill the list. A null response shows the error state.
     */
    private void onSearchResult(AutoWord response) {
        if (response != null) {
            if ((response.getAlbumList() != null && response.getAlbumList().size() > 0)
                    || (response.getHotSearchSeriesAlbumResult() != null && response.getHotSearchSeriesAlbumResult().getList().size() > 0)) {
                loadingIndicator.setVisibility(View.INVISIBLE);
                showContent();
                updateLoadState(response);
                populateAlbums(response);
                // Both paths report the total count and the album ids to the parent, so its count
                // is updated even for an empty result.
                notifyResultCount(response.getAlbumTotalCount(), buildModelIds(response.getAlbumList()));
            } else {
                showEmptyAlbums(response);
                notifyResultCount(response.getAlbumTotalCount(), buildModelIds(response.getAlbumList()));
            }
            isLoading = false;
        } else {
            loadingIndicator.setVisibility(View.INVISIBLE);
            showErrorFor(new Throwable());
        }
    }

    /**
     * Both analytics calls use the word's value as the item id. A word with a link opens that
     * link; any other word is posted as text to the shared StringViewModel.
     */
    private void onHotWordClick(HotWord hotWord) {
        sendClickEvent(new Event.Item()
                .setModule("recommend")
                .setItemId(hotWord.value));

        setRootItem(new Event.Item()
                .setModule("recommend")
                .setItemId(hotWord.value));

        if (hotWord.isJumpLink()) {
            SchemaController.jump(activity, hotWord.linkUrl);
        } else {
            MutableLiveData<Result2<String>> mutableLiveData = hotWordViewModel.getText();

            Result2<String> data = new Result2<>();
            data.setValue(hotWord.value);

            // postValue is delivered to observers on the main thread, so this is safe to call from
            // any thread.
            mutableLiveData.postValue(data);
        }
    }

    private void loadAlbums(boolean isFirstPage) {
        // isRefresh is set before the query starts because onSearchResult reads it to choose
        // between replacing and appending.
        isRefresh = isFirstPage;
        isLoading = true;
        if (isFirstPage) {
            resetPage();
        } else {
            loadNextPage();
        }
        autoWordViewModel.queryAlbumList(keyword, "album",
                sortType,
                getAccountService().getSelectedChild(),
                getAccountService().getCurrentAccount());
    }

    /**
     * The view model is scoped to this fragment and is created and observed only once; the null
     * check stops a second observer from being added on each refresh.
     */
    private void refreshSearch() {
        if (autoWordViewModel == null) {
            autoWordViewModel = ViewModelProviders.of(this).get(SearchAlbumViewModel.class);
            autoWordViewModel.getSearchResult().observe(this, this::onSearchResult);
        }
        loadAlbums(true);
    }

    private void resetPage() {
        autoWordViewModel.setPage(1);
    }

    /**
     * Resets all three tabs to normal 14sp text, then makes the given tab bold and selected. Any
     * tab other than Common or LatestUpdate maps to MostStar.
     */
    private void selectSortTab(TextView tab) {
        Typeface normalFont = Typeface.defaultFromStyle(Typeface.NORMAL);
        Typeface boldFont = Typeface.defaultFromStyle(Typeface.BOLD);

        sortCommonTab.setSelected(false);
        sortCommonTab.setTypeface(normalFont);
        sortCommonTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        sortLatestUpdateTab.setSelected(false);
        sortLatestUpdateTab.setTypeface(normalFont);
        sortLatestUpdateTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        sortMostStarTab.setSelected(false);
        sortMostStarTab.setTypeface(normalFont);
        sortMostStarTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        tab.setSelected(true);
        tab.setTypeface(boldFont);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        if (tab == sortCommonTab) {
            sortType = UserDataService.SearchOrder.Common;
        } else if (tab == sortLatestUpdateTab) {
            sortType = UserDataService.SearchOrder.LatestUpdate;
        } else {
            sortType = UserDataService.SearchOrder.MostStar;
        }
        // A trace event is sent on every call, including the initial one from initViews.
        TraceReporter.report(TraceEventId.SEARCH_RESULT_TYPE,
                null,
                new Pair<>("item", tab.getText().toString()),
                new Pair<>("title", getString(R.string.download_album)));
    }

    /**
     * The count goes only to a SearchResultManageFragment parent; under any other parent it is
     * dropped.
     */
    private void notifyResultCount(int totalCount, List<Event.ModelId> modelIds) {
        Fragment parent = getParentFragment();
        if (parent instanceof SearchResultManageFragment) {
            ((SearchResultManageFragment) parent).onAlbumCountChanged(totalCount, modelIds);
        }
    }

    private View.OnClickListener sortTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The order changes first, so the first-page query that follows uses the new sort
            // type.
            selectSortTab((TextView) v);
            loadingIndicator.setVisibility(View.VISIBLE);
            loadAlbums(true);
        }
    };

    private void setListeners() {
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshSearch();
            }

            @Override
            public void onLoadMore() {
                // On the last page, loadMoreComplete only ends the footer spinner and no query is
                // sent.
                if (!isLastPage) {
                    loadAlbums(false);
                } else {
                    recyclerView.loadMoreComplete();
                }
            }
        });

        hotWordView.setOnItemClickListener(this::onHotWordClick);

        adapter.setOnAlbumClickListener(new NewSearchAlbumAdapter.AbstractAlbumClickListener() {
            @Override
            public void onAlbumSelected(List<SearchAlbum> albums, SearchAlbum album) {
                // srcPosition is one-based: the third album in the list is sent as 3.
                createClickEvent(new Event.Item()
                        .setModule("resultType")
                        .setItemId(album.getAlbumId())
                        .setItem("albumTab"))
                        .setType("album")
                        .setTotalNumber(albums.size())
                        .setKeyword(keyword)
                        .setSrcPosition(albums.indexOf(album) + 1)
                        .setResults(buildModelIds(albums))
                        .send();
                TraceReporter.report(TraceEventId.SEARCH_RESULT_CONTENT,null,
                        new Pair<>("title",album.getTitle()),
                        new Pair<>("id", String.valueOf(album.getAlbumId())),
                        new Pair<>("extValue", getString(R.string.download_album)));
                // Example-class albums open a separate album page; every other album opens the
                // default one.
                if (album.isExampleClass()) {
                    Navigator.openExampleAlbum(SearchResultFragment.this, album.getAlbumId());
                } else {
                    Navigator.openAlbumDefault(SearchResultFragment.this, album.getAlbumId());
                }
            }
        });
    }

    /**
     * Ends both the refresh and the load-more states and turns on loading more. noMore then
     * follows the response's last-page flag.
     */
    private void updateLoadState(AutoWord response) {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        recyclerView.setLoadingMoreEnabled(true);
        isLastPage = response.isAlbumIsLast();
        recyclerView.setNoMore(isLastPage);
    }

    /**
     * A null list gives an empty id list, so callers can pass a missing album list.
     */
    private List<Event.ModelId> buildModelIds(List<SearchAlbum> albums) {
        List<Event.ModelId> modelIds = new ArrayList<>();
        if (albums != null) {
            for (SearchAlbum album : albums) {
                modelIds.add(new Event.ModelId(String.valueOf(album.getAlbumId()), "album"));
            }
        }

        return modelIds;
    }

    @Override
    protected void onRetry() {
        // Before the view exists there is nothing to reload into, so the retry is ignored.
        if (recyclerView == null) {
            return;
        }
        showErrorState();
        refreshSearch();
    }

    @Override
    public Event.Page getCurPage2() {
        // Page and click events come from the parent fragment, which must be a
        // BaseAnalyticsFragment.
        return getSearchParent().getCurPage2();
    }

    @Override
    public Event.Page getDefaultRootPage() {
        return getSearchParent().getDefaultRootPage();
    }

    @Override
    public Event createClickEvent(Event.Item item) {
        return getSearchParent().createClickEvent(item);
    }

    @Override
    public Event createClickEvent(String itemUrl) {
        return getSearchParent().createClickEvent(itemUrl);
    }

    private BaseAnalyticsFragment getSearchParent() {
        return (BaseAnalyticsFragment) getParentFragment();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_search_result;
    }

    /**
     * Empties the album list. The adapter is null until the view is created, and then nothing is
     * cleared.
     */
    public void clearResult() {
        if (adapter != null) {
            adapter.setAlbums(null);
        }
    }

    /**
     * Only stores the keyword; results change on the next query.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected boolean isChildFragment() {
        return true;
    }

    @Override
    protected boolean isPageViewEnabled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            keyword = getArguments().getString(ARG_KEY_WORD);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        setListeners();
    }

    @Override
    protected boolean shouldShowLoading() {
        return true;
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected boolean isDividerVisible() {
        return false;
    }

    private static final String ARG_KEY_WORD = "arg.key_word";
}
