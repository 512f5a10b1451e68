/*
 * Shows page ranges as selectable tags, labeled start~end, or end~start when reversed.
 * selectedIndex marks one tag. Clicks move the selection and report the page through onTagClick.
 * reverseOrder and selectTag change the selection from code and report through onSelect with the
 * formatted label. All work is done on the adapter's own copy of the pages, which reverseOrder
 * reverses in place.
 */
package com.ximalaya.ting.kid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.domain.model.album.PageInfo;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {

    private Context context;
    private List<PageInfo> pages;
    /**
     * Flips the label order as well as tracking that the list has been reversed.
     */
    private boolean reversed;

    private int selectedIndex;
    private OnTagClickListener listener;

    public TagAdapter(Context context, List<PageInfo> pages) {
        reversed = false;
        selectedIndex = 0;
        this.context = context;
        // Copied so that reversing does not reorder the caller's list.
        this.pages = new ArrayList<>(pages);
    }

    /**
     * Example: start 1 and end 20 give "1~20", or "20~1" when reversed.
     */
    private String formatRange(PageInfo pageInfo) {
        return reversed ?
                pageInfo.getEnd() + "~" + pageInfo.getStart() :
                pageInfo.getStart() + "~" + pageInfo.getEnd();
    }

    /**
     * The selection moves only when a listener is set. Both the old and new positions are
     * notified, so a move from 0 to 3 rebinds rows 0 and 3, clearing one and selecting the other.
     */
    private void onTagClicked(int position, PageInfo pageInfo, View v) {
        if (listener != null) {
            int preSelectedIndex = selectedIndex;
            selectedIndex = position;
            notifyItemChanged(preSelectedIndex);
            notifyItemChanged(selectedIndex);
            listener.onTagClick(pageInfo);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        PageInfo pageInfo = pages.get(position);
        holder.tagText.setText(formatRange(pageInfo));
        holder.tagText.setSelected(position == selectedIndex);
        holder.tagText.setOnClickListener(
                v -> onTagClicked(position, pageInfo, v)
        );
    }

    @Override
    public int getItemCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagViewHolder(
                LayoutInflater.from(context)
                        .inflate(R.layout.item_flow_layout_child, parent, false)
        );
    }

    /**
     * Resets the selection to the first tag after reversing. An empty list returns before
     * onSelect; otherwise the new first page and its label are reported.
     */
    public void reverseOrder() {
        reversed = !reversed;
        selectedIndex = 0;
        Collections.reverse(pages);

        if (selectedIndex >= pages.size()) {
            return;
        }

        if (listener != null) {
            PageInfo page = pages.get(selectedIndex);
            listener.onSelect(page, formatRange(page));
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the current index, any negative index and any index at or past the size. A valid
     * index is stored and reported with its label.
     */
    public void selectTag(int index) {
        if (selectedIndex == index || index >= pages.size() || index < 0) {
            return;
        }
        selectedIndex = index;
        if (listener != null) {
            PageInfo page = pages.get(selectedIndex);
            listener.onSelect(page, formatRange(page));
        }
    }

    public interface OnTagClickListener {

        void onTagClick(PageInfo pageInfo);

        void onSelect(PageInfo pageInfo, String formattedRange);
    }

    public static class TagViewHolder extends RecyclerView.ViewHolder {

        TextView tagText;

        public TagViewHolder(View itemView) {
            super(itemView);
            tagText = (TextView) itemView;
        }
    }

}
