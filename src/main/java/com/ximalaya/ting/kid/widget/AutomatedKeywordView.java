/*
 * Shows search-as-you-type suggestions as one list of matching albums, matching tracks and an
 * optional more-results row inside a scroll container. Construction inflates the layout and wires
 * three row delegates into a single DelegateRecyclerAdapter. Callers then attach click listeners
 * through the chainable setters and push each new AutoWord through setData, which refreshes the
 * whole list.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ximalaya.ting.kid.adapter.delegate.DelegateAdapterManager;
import com.ximalaya.ting.kid.adapter.delegate.DelegateRecyclerAdapter;
import com.ximalaya.ting.kid.adapter.search.FuzzySearchAlbumAdapter;
import com.ximalaya.ting.kid.adapter.search.FuzzySearchMoreAdapter;
import com.ximalaya.ting.kid.adapter.search.FuzzySearchTrackAdapter;
import com.ximalaya.ting.kid.domain.model.search.AutoWord;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

public class AutomatedKeywordView extends NestedScrollView {

    private FuzzySearchAlbumAdapter albumAdapter;
    private FuzzySearchTrackAdapter trackAdapter;
    private FuzzySearchMoreAdapter moreAdapter;

    private DelegateRecyclerAdapter delegateAdapter;

    public AutomatedKeywordView(Context context) {
        this(context, null);
    }

    public AutomatedKeywordView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AutomatedKeywordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Stretches the inflated content to at least the viewport height even when there are few
        // rows.
        setFillViewport(true);
        LayoutInflater.from(getContext()).inflate(R.layout.view_automated_keyword, this);
        XRecyclerView recyclerView = findViewById(R.id.recycler_view);
        // The list does not take part in nested scrolling, leaving scrolling to this outer scroll
        // view.
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.setEmptyView(findViewById(R.id.empty_view));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        DelegateAdapterManager manager = new DelegateAdapterManager();
        manager.addDelegate(albumAdapter = new FuzzySearchAlbumAdapter(getContext()));
        manager.addDelegate(trackAdapter = new FuzzySearchTrackAdapter(getContext()));
        manager.addDelegate(moreAdapter = new FuzzySearchMoreAdapter(getContext()));

        recyclerView.setAdapter(delegateAdapter = new DelegateRecyclerAdapter(manager));
        // Pull-to-refresh and load-more are off; the list shows only what setData supplies.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
    }

    /**
     * The adapters are created in the constructor, so these setters work any time after
     * construction and return this for chaining.
     */
    public AutomatedKeywordView setOnAlbumClickListener(FuzzySearchAlbumAdapter.OnAlbumClickListener listener) {
        albumAdapter.setOnAlbumClickListener(listener);
        return this;
    }

    public AutomatedKeywordView setOnTrackClickListener(FuzzySearchTrackAdapter.OnTrackClickListener listener) {
        trackAdapter.setOnTrackClickListener(listener);
        return this;
    }

    public AutomatedKeywordView setOnSearchMoreClickListener(FuzzySearchMoreAdapter.OnSearchMoreClickListener listener) {
        moreAdapter.setOnSearchMoreClickListener(listener);
        return this;
    }

    public void setData(AutoWord autoWord) {
        // A null AutoWord clears all three delegates.
        if (autoWord == null) {
            trackAdapter.setTracks(null);
            albumAdapter.setAlbums(null);
            moreAdapter.setAutoWord(null);
        } else {
            trackAdapter.setTracks(autoWord.getRecordList());
            albumAdapter.setAlbums(autoWord.getAlbumList());

            // The more row appears only when album and record totals together exceed 5: 4 albums
            // and 2 records (6) show it, 3 and 2 (5) do not.
            int count = autoWord.getAlbumTotalCount() + autoWord.getRecordTotalCount();
            if (count > 5) {
                moreAdapter.setAutoWord(autoWord);
            } else {
                moreAdapter.setAutoWord(null);
            }
        }

        // Both delegates get the current AutoWord, null included, before one full refresh of the
        // list.
        trackAdapter.setAutoWord(autoWord);
        albumAdapter.setAutoWord(autoWord);
        delegateAdapter.notifyDataSetChanged();
    }
}
