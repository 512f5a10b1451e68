/*
 * Shows one column's content as a standalone screen with a title bar, a back icon, swipe-back and
 * slide-in and slide-out animations. onCreate builds the inherited column from the "column_id" and
 * "column_name" arguments. onViewCreated puts the name in the title and lays the list out as a
 * two-column grid in landscape or as a single list in portrait. Analytics name the page after the
 * column and tag it with the column id joined to the selected age group.
 */
package com.ximalaya.ting.kid.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.account.AgeGroup;
import com.ximalaya.ting.kid.domain.model.column.Column;
import com.ximalaya.ting.kid.widget.GridSpacingDecoration2;
import com.ximalaya.ting.kid.widget.ListBottomSpaceDivider;
import com.miroria.pad.tingkid.R;

public class ColumnDetailFragment extends ColumnFragment {

    private String columnName;

    @Override
    protected void onTitleLeftClick() {
        super.onTitleLeftClick();
        // The back icon does the parent's handling first and then sends the back-key analytics
        // event.
        sendBackKeyEvent();
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return true;
    }

    @Override
    protected boolean isSwipeEnabled() {
        return true;
    }

    @Override
    protected boolean shouldShowLoading() {
        return true;
    }

    @Override
    protected int getEnterAnimResId() {
        return R.anim.fragment_slide_in_right;
    }

    @Override
    protected int getExitAnimResId() {
        return R.anim.fragment_slide_out_right;
    }

    @Override
    public Event.Page getDefaultRootPage() {
        return null;
    }

    @Override
    public Event.Page getCurPage2() {
        // The age group is read from the data store under "stage". For example, column id 12 with
        // age group id 3 gives the page id "12-3".
        AgeGroup selectedAgeGroup = (AgeGroup) getTingApplication().getDataStore().getObject("stage");
        return new Event.Page()
                .setPage(columnName)
                .setPageId(String.valueOf(column.id) + "-" + selectedAgeGroup.id);
    }

    @Override
    protected int getLeftIconRes() {
        return R.drawable.ic_back;
    }

    @Override
    protected View getInsetView() {
        return getView().findViewById(R.id.app_base_grp_title_bar);
    }

    @Override
    protected boolean isChildFragment() {
        return false;
    }

    @Override
    public int getPlayerGravity() {
        return Gravity.CENTER_HORIZONTAL;
    }

    /**
     * The spacing must match createLayoutManager. Landscape uses spacing for a span of 2. Portrait
     * adds space below the list equal to the floating bar height, so the last row can be scrolled
     * clear of that bar.
     */
    private RecyclerView.ItemDecoration createItemDecoration() {
        if (isLandscape()) {
            return new GridSpacingDecoration2(2, getDimensionPixels(R.dimen.grid_space_width), true);
        } else {
            return new ListBottomSpaceDivider(
                    getContext(), getResources().getDimensionPixelOffset(R.dimen.floating_bar_height));
        }
    }

    private RecyclerView.LayoutManager createLayoutManager() {
        if (isLandscape()) {
            // The span of 2 here must stay equal to the span passed to GridSpacingDecoration2.
            return new GridLayoutManager(activity, 2);
        } else {
            return new LinearLayoutManager(activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the column gets id 0 and a null name, and the title and analytics page
        // get that null name too.
        long columnId = 0;
        if (getArguments() != null) {
            columnId = getArguments().getLong("column_id");
            columnName = getArguments().getString("column_name");
        }
        column = new Column(columnId, columnName);
        // Sets the inherited visibility flag to true as soon as the fragment is created.
        isVisibleToUser = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(columnName);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.addItemDecoration(createItemDecoration());
    }
}
