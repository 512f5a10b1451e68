/*
 * Backs a RecyclerView list of DynamicItem rows whose view type comes from each item, with views
 * built by a ChannelItemViewFactory that is given this adapter. The adapter is also the trace
 * listener: module events (type 1) and content events (type 2) go to Tracker along with the
 * sourceTag set beforehand. Each item carries a source sort number, which assignSourceSort numbers
 * consecutively and sortItems orders by.
 */
package com.jaltalor.platform.dynamicpage.adapter;

import android.content.Context;
import android.view.View;

import com.jaltalor.platform.dynamicpage.model.DynamicItem;
import com.jaltalor.platform.trace.Tracker;
import com.jaltalor.platform.ui.base.adapter.BaseRecyclerAdapter;
import com.jaltalor.platform.utils.TraceListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 频道列表适配器。
 */
public class ChannelAdapter extends BaseRecyclerAdapter<DynamicItem> implements TraceListener {

    /**
     * Set through setSourceTag and passed on every trace call; it stays null until that is called.
     */
    private String sourceTag;

    public ChannelAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    @Override
    protected BaseRecyclerAdapter.ItemViewFactory createViewFactory() {
        // The factory gets this adapter, which is also a TraceListener.
        return new ChannelItemViewFactory(this);
    }

    public void sortItems() {
        // Sorts the adapter's data list in place by ascending getSourceSort(). This method doesn't
        // notify the adapter, so callers refresh the view themselves.
        Collections.sort((List<DynamicItem>) getItems(), new ChannelSortComparator());
    }

    @Override
    protected boolean isTraceEnabled() {
        return true;
    }

    @Override
    public void onTrace(View view, int type, String typeName, String id, String name, long sourceSort) {
        // Only type 1 also passes typeName to Tracker; any other type is ignored.
        switch (type) {
            case 1:
                Tracker.traceModule(id, name, sourceSort, sourceTag, typeName);
                break;

            case 2:
                Tracker.traceContent(id, name, sourceSort, sourceTag);
                break;

            default:
                break;
        }
    }

    public static class ChannelSortComparator implements Comparator<DynamicItem> {

        @Override
        public int compare(DynamicItem e, DynamicItem e1) {
            // Negative when the first item has the lower source sort, so sorting is ascending.
            return e.getSourceSort() - e1.getSourceSort();
        }
    }

    /**
     * 设置新的起始Source Sort。
     */
    public static void assignSourceSort(List<DynamicItem> list, int sort) {
        // Numbers items in list order starting at sort: with sort 10 and three items they get 10,
        // 11 and 12.
        int offset = 0;
        for (DynamicItem moduleChannel : list) {
            moduleChannel.setSourceSort(offset + sort);
            offset ++;
        }
    }

}
