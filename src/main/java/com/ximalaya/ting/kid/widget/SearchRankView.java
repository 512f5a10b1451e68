/*
 * Horizontal list of hot-search entries under a rank image, showing one ranking at a time.
 * setRankData stores the rank id, sets the header image and the entries, and hides the view when
 * the list is empty. Item clicks from the adapter are passed on to an outside listener, tagged
 * with the stored rank id. While the list scrolls, Glide requests for its context are paused, and
 * they resume once scrolling stops.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltalor.platform.utils.DensityUtils;
import com.ximalaya.ting.kid.ScreenUtils;
import com.ximalaya.ting.kid.adapter.search.SearchRankLandAdapter;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.baseutils.glide.GlideRequestFactory;
import com.ximalaya.ting.kid.domain.model.search.HotSearch;
import com.miroria.pad.tingkid.R;

import java.util.List;

public class SearchRankView extends FrameLayout {

    /**
     * Rank id reported with every click; it stays 0 until setRankData is called.
     */
    private int rankId = 0;
    private RecyclerView recyclerView;
    private SearchRankLandAdapter adapter;
    private ImageView rankImage;

    private SearchRankLandAdapter.OnSearchRankItemClickListener itemClickListener;

    public SearchRankView(Context context) {
        this(context, null);
    }

    public SearchRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_search_rank, this);
        recyclerView = findViewById(R.id.rv_search_rank);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // Item views are recycled when the RecyclerView is detached from its window.
        linearLayoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new UniformSpacingDecoration(ScreenUtils.dpToPx(getContext(), 8)));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Glide is called only while GlideImageLoader reports the context alive.
                if(!GlideImageLoader.isContextAlive(recyclerView.getContext())) {
                    return;
                }
                // Dragging and settling both pause loading, so images start loading only once the
                // list comes to rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideRequestFactory.withContext(recyclerView.getContext()).resumeRequests();
                } else {
                    GlideRequestFactory.withContext(recyclerView.getContext()).pauseRequests();
                }
            }
        });
        adapter = new SearchRankLandAdapter(getContext());
        // The adapter's rank id argument is not used; onRankItemClick reports this.rankId instead.
        adapter.setOnSearchRankItemClickListener((rankId, data, position) -> onRankItemClick(rankId, data, position));
        recyclerView.setAdapter(adapter);
        rankImage = findViewById(R.id.iv_search_rank);
    }

    private void onRankItemClick(int rankId, HotSearch data, int position) {
        if (itemClickListener != null) {
            itemClickListener.onSearchRankItemClick(this.rankId, data, position);
        }
    }

    /**
     * rankRes is the drawable resource for the header image; the data reaches the adapter even
     * when the view is hidden.
     */
    public void setRankData(int rankId, List<HotSearch> data, int rankRes) {
        setVisibility(DensityUtils.isEmpty(data) ? GONE : VISIBLE);
        this.rankId = rankId;
        rankImage.setImageResource(rankRes);
        adapter.setHotSearches(data);
    }

    public void setOnSearchRankItemClickListener(SearchRankLandAdapter.OnSearchRankItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
