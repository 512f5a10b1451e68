/*
 * Shows album search results for one keyword in a list, with a strip of hot words above it, as a
 * child page inside a search result container. The keyword comes from the arguments in onCreate or
 * from setKeyWord. Views and listeners are built in onViewCreated, and each onBeforeShow after
 * that reruns the search through a SearchAlbumViewModel scoped to this fragment. The hot-word list
 * and the channel for submitting words come from view models scoped to the grandparent fragment,
 * so every fragment under that grandparent shares them. Analytics page and event creation are
 * passed on to the parent, which must be an AnalyticFragment.
 */
package com.ximalaya.ting.kid.fragment.search;

import androidx.lifecycle.ViewModelProviders;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.View;

import com.ximalaya.ting.kid.AnalyticFragment;
import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.adapter.SearchAlbumAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.domain.model.search.SearchAlbum;
import com.ximalaya.ting.kid.viewmodel.common.Event2;
import com.ximalaya.ting.kid.viewmodel.common.LiveDataObserver;
import com.ximalaya.ting.kid.viewmodel.search.HotWordViewModel;
import com.ximalaya.ting.kid.viewmodel.search.SearchAlbumViewModel;
import com.ximalaya.ting.kid.viewmodel.search.SearchWordViewModel;
import com.ximalaya.ting.kid.widget.HotWordView;
import com.ximalaya.ting.kid.widget.SpaceItemDecoration;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SearchAlbumFragment extends AnalyticFragment {

    XRecyclerView recyclerView;

    HotWordView hotWordView;

    SearchAlbumAdapter adapter;
    SearchAlbumViewModel viewModel;

    private SearchWordViewModel wordViewModel;

    String keyWord;

    /**
     * The keyword goes into the arguments under "arg.key_word" so that onCreate can read it back,
     * and it is still there if the system recreates the fragment.
     */
    public static SearchAlbumFragment newInstance(String keyword) {
        SearchAlbumFragment fragment = new SearchAlbumFragment();

        Bundle bundle = new Bundle();
        bundle.putString("arg.key_word", keyword);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * The cast fails if the parent is not an AnalyticFragment. With no parent it returns null, and
     * the delegating overrides below would then throw.
     */
    private AnalyticFragment getParentAnalytic() {
        return (AnalyticFragment) getParentFragment();
    }

    private void initViews() {
        recyclerView = findView(R.id.lv_list);
        hotWordView = findView(R.id.hot_word_view);
        recyclerView.setEmptyView(findView(R.id.empty_view));

        // With no-more set and both pull refresh and load more turned off, the list never asks for
        // further data by itself; results come only from loadData.
        recyclerView.setNoMore(true);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.addItemDecoration(new SpaceItemDecoration(getContext(),
                getResources().getDimensionPixelOffset(R.dimen.small_padding)));

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter = new SearchAlbumAdapter(getContext()));

        // Without a parent there is no grandparent, so hot words are not observed and
        // wordViewModel stays null.
        if (getParentFragment() == null) {
            return;
        }
        Fragment grandPa = getParentFragment().getParentFragment();
        if (grandPa != null) {
            final HotWordViewModel hotWordViewModel =
                    ViewModelProviders.of(grandPa).get(HotWordViewModel.class);
            // The observer is bound to this fragment's view lifecycle, so it stops receiving
            // values once this view is destroyed.
            hotWordViewModel.getHotWords()
                    .observe(getViewLifecycleOwner(), new LiveDataObserver<>(new HotWordObserver(this)));
            // This instance is scoped to the grandparent, so a word posted here reaches whatever
            // observes the same grandparent-scoped view model.
            wordViewModel = ViewModelProviders.of(grandPa).get(SearchWordViewModel.class);
        }
    }

    @Override
    protected boolean isTopFragment() {
        return true;
    }

    @Override
    protected boolean hasHeader() {
        return false;
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fra_common_list_no_swipe;
    }

    @Override
    protected boolean isChildFragment() {
        return true;
    }

    @Override
    protected boolean shouldSendPageView() {
        return false;
    }

    /**
     * The view model is created lazily on the first load. Its observer is tied to the fragment
     * lifecycle rather than the view lifecycle, and the null check makes sure it is registered
     * only once. Every later call reuses that observer.
     */
    final void loadData() {

        if (viewModel == null) {
            viewModel = ViewModelProviders.of(this).get(SearchAlbumViewModel.class);
            viewModel.getAlbums().observe(this, new LiveDataObserver<>(new AlbumResultObserver(this)));
        }

        // The loader is reset before the new keyword is set. The adapter is given the same
        // keyword, and only then does refresh start the search, so the request uses the current
        // keyword.
        viewModel.resetLoader();
        viewModel.setKeyword(keyWord);
        adapter.setKeyword(keyWord);

        viewModel.refresh();
    }

    private void setupListeners() {
        recyclerView.setLoadingListener(new AlbumLoadingListener(this));
        // Each hot-word tap is logged and recorded as the root item under module "recommend". A
        // tap then either follows the word's link or posts the word to the shared
        // SearchWordViewModel. postValue delivers it on the main thread.
        hotWordView.setOnItemClickListener(word -> {
            sendClick(new Event.Item().setModule("recommend")
                    .setItemId(word.value));

            setRootItem(new Event.Item().setModule("recommend")
                    .setItemId(word.value));

            if (word.isJumpLink()) {
                SchemaController.jump(activity, word.linkUrl);
            } else {
                Event2<String> wordEvent = new Event2<>();
                wordEvent.setContent(word.value);
                wordViewModel.getWords()
                        .postValue(wordEvent);
            }
        });

        adapter.setOnAlbumClickListener(new VerifyCallbackAdapter(this));
    }

    @Override
    protected void onBeforeShow() {

        // onBeforeShow can run before onViewCreated has set up the views. In that case nothing is
        // shown or loaded yet.
        if (recyclerView == null) {
            return;
        }

        showContent();
        loadData();
    }

    @Override
    public Event.Page scheduleStateUpdate() {
        return getParentAnalytic().scheduleStateUpdate();
    }

    @Override
    public Event.Page setupLayoutTransition() {
        return getParentAnalytic().setupLayoutTransition();
    }

    @Override
    public Event createItemClickEvent(String moduleType) {
        return getParentAnalytic().createItemClickEvent(moduleType);
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            keyWord = getArguments().getString("arg.key_word");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
        setupListeners();
    }

    /**
     * Each album's id becomes a string id typed "album". For example, albums with ids 12 and 7
     * give [("12","album"), ("7","album")]. A null list gives an empty list, not null.
     */
    List<Event.ModelId> albumsToModelIds(List<SearchAlbum> albums) {
        List<Event.ModelId> modelIds = new ArrayList<>();

        if (albums != null) {
            for (SearchAlbum album : albums) {
                Event.ModelId id =
                        new Event.ModelId(String.valueOf(album.getAlbumId()), "album");
                modelIds.add(id);
            }
        }

        return modelIds;
    }

    @Override
    public Event createClickEvent(Event.Item item) {
        return getParentAnalytic().createClickEvent(item);
    }

    /**
     * The total and ids reach the parent only when it is a SearchResultManageFragment. Under any
     * other parent they are dropped.
     */
    void notifyAlbumResults(int totalCount, List<Event.ModelId> modelIds) {
        Fragment parent = getParentFragment();
        if (parent instanceof SearchResultManageFragment) {
            ((SearchResultManageFragment) parent).onAlbumCountChanged(totalCount, modelIds);
        }
    }
}
