/*
 * Shows up to ten navigation items on pages of one or two rows with up to five columns. bindData
 * cuts the list down, sizes the RecyclerView at 80dp per row, and installs a new
 * HorizontalPageLayoutManager before handing the items to updatePages. It returns no decoration.
 */
package com.jaltalor.platform.dynamicpage.view.nav;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalor.platform.dynamicpage.model.navigation.NavigationGroup;
import com.jaltalor.platform.dynamicpage.model.navigation.NavigationItem;
import com.jaltalor.platform.dynamicpage.model.SortableItem;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.ui.horizontalpage.HorizontalPageLayoutManager;
import com.jaltalor.platform.utils.DensityUtils;

import java.util.List;

public class PageTenView extends BasePageView implements ItemBindable<NavigationGroup>, SortableItem {
    private int itemCount;
    private int sourceSort;

    @Override
    protected RecyclerView.ItemDecoration getDecoration() {
        return null;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // Worked cases: 3 items gives 1 row by 3 columns, 7 gives 2 rows by 5 columns, and 0 gives
        // 1 row by 0 columns. Before any bind, itemCount is 0.
        int rows = itemCount > 5 ? 2 : 1;
        int colums = itemCount > 5 ? 5 : itemCount;
        return new HorizontalPageLayoutManager(rows, colums);
    }

    public int getSourceSort() {
        return sourceSort;
    }

    @Override
    public void bindData(int sourceSort, NavigationGroup navigation) {
        int oneItemViewHeight = DensityUtils.dp2px(80f);

        List<NavigationItem> items = navigation.items;
        // subList is a view of navigation.items; updatePages copies it into the adapter.
        items = items.subList(0, Math.min(items.size(), 10));//取前10个

        // Must be set before getLayoutManager is called below, which reads it to pick rows and
        // columns.
        itemCount = items.size();

        if (itemCount <= 5) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, oneItemViewHeight);
            recyclerView.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, oneItemViewHeight * 2);
            recyclerView.setLayoutParams(params);
        }
        // The manager from initListeners was made with itemCount 0, so it is replaced on every
        // bind to match the new count.
        recyclerView.setLayoutManager(getLayoutManager());
        super.updatePages(sourceSort, items);
    }

    @Override
    public void setSourceSort(int sourceSort) {
        this.sourceSort = sourceSort;
    }


    public PageTenView(Context context) {
        super(context);
    }

    public PageTenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageTenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
