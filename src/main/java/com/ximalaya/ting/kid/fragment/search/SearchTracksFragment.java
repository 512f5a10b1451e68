/*
 * Shows track search results for one keyword in a list, with a strip of hot words above it, as a
 * child page inside a search result container. The keyword is read from the arguments in onCreate
 * or set through setKeyWord. onViewCreated builds the list and listeners, and each onBeforeShow
 * after that starts a fresh search through a SearchTrackViewModel scoped to this fragment. Hot
 * words and the channel for submitting words come from view models scoped to the grandparent,
 * which sibling fragments under it share. Analytics calls are delegated to the parent
 * AnalyticFragment, and the track total can be reported to a SearchResultManageFragment parent.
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
import com.ximalaya.ting.kid.adapter.SearchTrackAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.domain.model.search.SearchTrack;
import com.ximalaya.ting.kid.viewmodel.common.Event2;
import com.ximalaya.ting.kid.viewmodel.common.LiveDataObserver;
import com.ximalaya.ting.kid.viewmodel.search.HotWordViewModel;
import com.ximalaya.ting.kid.viewmodel.search.SearchTrackViewModel;
import com.ximalaya.ting.kid.viewmodel.search.SearchWordViewModel;
import com.ximalaya.ting.kid.widget.OffsetItemDecoration;
import com.ximalaya.ting.kid.widget.HotWordView;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SearchTracksFragment extends AnalyticFragment {

    XRecyclerView recyclerView;

    HotWordView hotWordView;

    SearchTrackAdapter adapter;
    SearchTrackViewModel viewModel;

    private SearchWordViewModel wordViewModel;

    String keyWord;

    /**
     * Storing the keyword in the arguments under "arg.key_word" lets onCreate restore it,
     * including after the system recreates the fragment.
     */
    public static SearchTracksFragment newInstance(String keyword) {
        SearchTracksFragment fragment = new SearchTracksFragment();

        Bundle bundle = new Bundle();
        bundle.putString("arg.key_word", keyword);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * The cast fails for a parent that is not an AnalyticFragment. A missing parent yields null,
     * which the delegating overrides would dereference.
     */
    private AnalyticFragment getParentAnalytic() {
        return (AnalyticFragment) getParentFragment();
    }

    private void initViews() {
        recyclerView = findView(R.id.lv_list);
        hotWordView = findView(R.id.hot_word_view);

        recyclerView.setEmptyView(findView(R.id.empty_view));

        // With paging, pull refresh and load more all disabled, the list shows only what each
        // loadData call returns.
        recyclerView.setNoMore(true);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.addItemDecoration(new OffsetItemDecoration(getContext(),
                        getResources().getDimensionPixelOffset(R.dimen.small_padding)));

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter = new SearchTrackAdapter(getContext()));

        // With no parent there is no grandparent to share state with, so hot words are not
        // observed and wordViewModel stays null.
        if (getParentFragment() == null) {
            return;
        }
        Fragment grandPa = getParentFragment().getParentFragment();
        if (grandPa != null) {
            final HotWordViewModel hotWordViewModel =
                    ViewModelProviders.of(grandPa).get(HotWordViewModel.class);
            // Bound to this fragment's view lifecycle, so it stops receiving values once the view
            // is destroyed.
            hotWordViewModel.getHotWords()
                    .observe(getViewLifecycleOwner(), new LiveDataObserver<>(new TrackHotWordObserver(this)));
            // This is scoped to the grandparent, so words posted here go to the search word
            // channel shared across that grandparent's children.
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
     * The view model and its observer are created only on the first call. The observer uses the
     * fragment lifecycle, so it outlives view recreation and is never added twice.
     */
    final void loadData() {

        if (viewModel == null) {
            viewModel = ViewModelProviders.of(this).get(SearchTrackViewModel.class);
            viewModel.getTracks().observe(this, new LiveDataObserver<>(new TrackResultObserver(this)));
        }

        // The loader is reset before the keyword changes, and refresh comes last so the request
        // uses the new keyword.
        viewModel.resetLoader();
        viewModel.setKeyword(keyWord);

        viewModel.refresh();
    }

    @Override
    protected void onBeforeShow() {

        // Guards the case where onBeforeShow runs before onViewCreated has created the list.
        if (recyclerView == null) {
            return;
        }

        showContent();
        loadData();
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

    void setupListeners() {
        recyclerView.setLoadingListener(new TrackLoadingListener(this));

        // A tapped hot word is sent as a click and stored as the root item under module
        // "recommend". Link words then navigate through SchemaController, and other words are
        // posted as an Event2 to the shared word channel.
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

        adapter.setOnTrackClickListener(new TrackAdapterListener(this));
    }

    /**
     * Each track's record id becomes a string id typed "track". For example, tracks with record
     * ids 31 and 5 give [("31","track"), ("5","track")]. A null input gives an empty list.
     */
    List<Event.ModelId> tracksToModelIds(List<SearchTrack> tracks) {
        List<Event.ModelId> modelIds = new ArrayList<>();

        if (tracks != null) {
            for (SearchTrack track : tracks) {
                Event.ModelId id =
                        new Event.ModelId(String.valueOf(track.getRecordId()), "track");
                modelIds.add(id);
            }
        }

        return modelIds;
    }

    @Override
    public Event createClickEvent(Event.Item item) {
        return getParentAnalytic().createClickEvent(item);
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

    /**
     * Only a SearchResultManageFragment parent receives the count. Under any other parent the call
     * does nothing.
     */
    void notifyTrackCount(int totalCount) {
        Fragment parent = getParentFragment();
        if (parent instanceof SearchResultManageFragment) {
            ((SearchResultManageFragment) parent).onTrackCountChanged(totalCount);
        }
    }
}
