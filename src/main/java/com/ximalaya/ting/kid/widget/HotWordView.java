/*
 * Inflates a layout whose RecyclerView shows hot search words through a FlowLayoutManager, with
 * even spacing between items, and hides the whole view when it is given no words. Data and clicks
 * are handed to a HotWordAdapter.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.ScreenUtils;
import com.ximalaya.ting.kid.adapter.HotWordAdapter;
import com.ximalaya.ting.kid.domain.model.search.HotWord;
import com.ximalaya.ting.kid.listener.OnItemClickListener;
import com.miroria.pad.tingkid.R;

import java.util.List;

public class HotWordView extends LinearLayout {
    private RecyclerView recyclerView;
    private HotWordAdapter adapter;

    public HotWordView(Context context) {
        this(context, null);
    }

    public HotWordView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HotWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_hot_word, this);
        recyclerView = findViewById(R.id.recycler_view);
        // With nested scrolling off, an outer scrolling parent moves the list instead of the list
        // scrolling on its own.
        recyclerView.setNestedScrollingEnabled(false);
        FlowLayoutManager rlm = new FlowLayoutManager(2);
        recyclerView.setLayoutManager(rlm);
        // Every item gets the same 5 dp spacing.
        recyclerView.addItemDecoration(new UniformSpacingDecoration(ScreenUtils.dpToPx(getContext(), 5)));

        adapter = new HotWordAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Null or empty data sets GONE, so the view takes no space and the adapter keeps its old
     * words; otherwise the view is shown again and given the new list.
     */
    public void setData(List<HotWord> data) {
        if (data == null || data.size() == 0) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        adapter.setWords(data);
    }

    public void setOnItemClickListener(OnItemClickListener<HotWord> listener) {
        adapter.setOnItemClickListener(listener);
    }
}
