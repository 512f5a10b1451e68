/*
 * Plain spacer view, not a BaseView, that draws a divider from a DividerItem and stores the sort
 * value passed in through SortableItem.
 */
package com.jaltalor.platform.dynamicpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jaltalor.platform.dynamicpage.model.DividerItem;
import com.jaltalor.platform.dynamicpage.model.SortableItem;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;

public class DividerView extends View implements ItemBindable<DividerItem>, SortableItem {

    public DividerView(Context context) {
        super(context);
    }

    @Override
    public void bindData(int position, DividerItem data) {
        // The colour comes from the item's extraPadding field; a hidden divider collapses to zero
        // height but keeps full width, and the new params replace any earlier layout params.
        setBackgroundColor(data.extraPadding);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, data.visible ? data.spacingPx : 0));
    }

    private int sourceSort;

    public int getSourceSort() {
        return sourceSort;
    }

    @Override
    public void setSourceSort(int i) {
        sourceSort = i;
    }

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DividerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
