/*
 * Horizontal strip of search-history keywords with a clear button, inflated from a layout. setData
 * passes the list to the adapter, and the whole view hides when there is nothing to show. Keyword
 * taps and clear taps both go to one OnActionListener; each path checks it for null when the click
 * happens, so it may be set at any time.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.adapter.SearchHistoryAdapter;
import com.ximalaya.ting.kid.listener.OnItemClickListener;
import com.ximalaya.ting.kid.util.DensityUtil;
import com.ximalaya.ting.kid.util.FaultLinearLayoutManager;
import com.miroria.pad.tingkid.R;

import java.util.List;

public class SearchHistoryView extends RelativeLayout {

    private RecyclerView recyclerView;
    private SearchHistoryAdapter adapter;

    private OnActionListener actionListener;

    /**
     * Created once and handed to the adapter in initView; it reads actionListener on each click,
     * so a listener set later is still reached.
     */
    private OnItemClickListener<String> itemClickListener = new OnItemClickListener<String>() {
        @Override
        public void onItemClick(String data) {
            if (actionListener != null) {
                actionListener.onItemClick(data);
            }
        }
    };

    public SearchHistoryView(Context context) {
        this(context, null);
    }

    public SearchHistoryView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SearchHistoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The views are found by id in the inflated layout, so the inflate call must come first. The
     * spacing between items is 5 dp converted to pixels.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_search_history, this);
        findViewById(R.id.btn_clear).setOnClickListener(this::onClearButtonClick);
        recyclerView = findViewById(R.id.recycler_view);
        // The horizontal list takes no part in nested scrolling with its parents.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new FaultLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.addItemDecoration(new UniformSpacingDecoration(DensityUtil.dpToPx(getContext(), 5)));
        adapter = new SearchHistoryAdapter(getContext());
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    private void onClearButtonClick(View v) {
        if (actionListener != null) {
            actionListener.onClearClick();
        }
    }

    /**
     * A null or empty list hides the view and leaves the adapter's earlier data in place; a
     * non-empty list shows the view and replaces the data.
     */
    public void setData(List<String> histories) {
        if (histories == null || histories.size() == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        adapter.setHistories(histories);
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.actionListener = onActionListener;
    }

    public interface OnActionListener {
        void onClearClick();

        void onItemClick(String keyword);
    }
}
