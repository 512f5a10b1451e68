/*
 * Shows subject categories as a row of selectable titles. setCategories replaces the list and
 * marks the first entry as selected. A tap runs selectItem, which moves the selection flag stored
 * on the SubjectCategory objects and refreshes the old and new rows, and then passes the tapped
 * category to the listener. Each row reads its selected state from the category itself, so
 * selectedPosition and the flags have to change together.
 */
package com.ximalaya.ting.kid.adapter.picboook;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalor.platform.http.bean.subject.GetSubjectCategory.SubjectCategory;
import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.platform.utils.ThrottledClickListener;
import com.miroria.pad.tingkid.R;

import java.util.List;

public class PicBookSubjectTitleAdapter extends RecyclerView.Adapter<PicBookSubjectTitleAdapter.TitleHolder> {
    private List<SubjectCategory> categories;
    /**
     * Index of the selected category; it starts at 0 to match setCategories marking the first
     * item.
     */
    private int selectedPosition = 0;
    private OnTitleClickListener clickListener;

    private int getCategoryCount() {
        return categories != null ? categories.size() : 0;
    }

    @Override
    public TitleHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        return new TitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pic_book_subject_title, parent, false));
    }

    @Override
    public void onBindViewHolder( TitleHolder holder, int position) {
        // Skips binding when no list has been set or the list is empty.
        if (DensityUtils.isEmpty(categories)) {
            return;
        }
        SubjectCategory category = categories.get(position);
        holder.titleView.setText(category.getName());
        holder.itemView.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                // Uses the position captured when this row was bound.
                selectItem(position);
                if (clickListener != null) {
                    clickListener.onClick(v, category);
                }
            }
        });
        // Set on every bind so that recycled rows do not keep a stale highlight.
        holder.itemView.setSelected(category.isSelect());
    }

    public void setCategories(List<SubjectCategory> categories) {
        // A null or empty list is ignored, and the previous categories stay on screen.
        if (DensityUtils.isEmpty(categories)) {
            return;
        }
        this.categories = categories;
        this.selectedPosition = 0;
        categories.get(0).setSelect(true);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return getCategoryCount();
    }

    public void setOnTitleClickListener(OnTitleClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void selectItem(int index) {
        // Tapping the selected title again does nothing, and indices outside the list are ignored
        // as well.
        if (index == selectedPosition) {
            return;
        }
        if ((index < 0) || (index >= getCategoryCount())) {
            return;
        }
        // The old flag is cleared only while the old index is still inside the current list.
        if ((selectedPosition >= 0) && (selectedPosition < getCategoryCount())) {
            categories.get(selectedPosition).setSelect(false);
            notifyItemChanged(selectedPosition);
        }
        selectedPosition = index;
        categories.get(index).setSelect(true);
        notifyItemChanged(selectedPosition);
    }

    public interface OnTitleClickListener {
        void onClick(View v, SubjectCategory category);
    }

    public static class TitleHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public TitleHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }
}
