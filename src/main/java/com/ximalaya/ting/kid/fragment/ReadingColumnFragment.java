/*
 * Sets up a standalone, full-screen readings column page on top of ColumnFragment. onCreate gives
 * the inherited column field a fixed column built from id -1000 and the readings title, and marks
 * the page as visible. onViewCreated then gives the inherited recycler view a layout and a spacing
 * decoration, both chosen by the same isLandscape check. The other overrides turn on the title bar
 * with a back icon, enable swipe and slide-right enter/exit animations, and mark the page as not a
 * child fragment.
 */
package com.ximalaya.ting.kid.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.column.Column;
import com.ximalaya.ting.kid.widget.GridSpacingDecoration2;
import com.ximalaya.ting.kid.widget.ListBottomSpaceDivider;
import com.miroria.pad.tingkid.R;

public class ReadingColumnFragment extends ColumnFragment {

    /**
     * Pairs with createLayoutManager. In landscape the grid spacing uses span count 2 to match the
     * two-column GridLayoutManager. In portrait the single list gets bottom space equal to the
     * floating bar height.
     */
    private RecyclerView.ItemDecoration createItemDecoration() {
        if (isLandscape()) {
            return new GridSpacingDecoration2(2, getDimensionPixels(R.dimen.grid_space_width), true);
        } else {
            return new ListBottomSpaceDivider(getContext(),
                    getResources().getDimensionPixelOffset(R.dimen.floating_bar_height));
        }
    }

    private RecyclerView.LayoutManager createLayoutManager() {
        if (isLandscape()) {
            return new GridLayoutManager(activity, 2);
        } else {
            return new LinearLayoutManager(activity);
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.title_readings_column;
    }

    @Override
    protected int getLeftIconRes() {
        return R.drawable.ic_back;
    }

    @Override
    protected void onTitleLeftClick() {
        super.onTitleLeftClick();
        // The inherited title-click handling runs first; only then is this page popped.
        popBack2();
    }

    @Override
    protected boolean isTitleBarEnabled() {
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
    protected View getInsetView() {
        return getView().findViewById(R.id.app_base_grp_title_bar);
    }

    @Override
    protected boolean isSwipeEnabled() {
        return true;
    }

    @Override
    public int getPlayerGravity() {
        return 1;
    }

    @Override
    protected boolean isChildFragment() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        column = new Column(-1000, getString(R.string.title_readings_column));
        isVisibleToUser = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both factories read isLandscape in the same call, so the layout manager and decoration
        // match the orientation the view was built in.
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.addItemDecoration(createItemDecoration());
    }

    @Override
    public Event.Page getCurPage2() {
        return new Event.Page().setPage("readRegion");
    }

    @Override
    public Event.Page getDefaultRootPage() {
        return null;
    }
}
