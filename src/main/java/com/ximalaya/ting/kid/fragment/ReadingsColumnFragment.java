/*
 * Shows the readings column as a standalone page rather than a child fragment. It has its own
 * title bar with a back icon, swipe enabled and a fixed player gravity of 1. Analytics report the
 * page as readRegion and supply no default root page. Entry fades in from half opacity and exit
 * scales up, per the animation resources.
 */
package com.ximalaya.ting.kid.fragment;

import android.os.Bundle;
import android.view.View;

import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.column.Column;

public class ReadingsColumnFragment extends ColumnFragment {

    @Override
    protected boolean isTitleBarEnabled() {
        return true;
    }

    @Override
    protected int getLeftIconRes() {
        return R.drawable.ic_back;
    }

    @Override
    protected int getTitleRes() {
        return R.string.title_readings;
    }

    /**
     * Insets go to the fl_head container. getView() must already exist, so this is valid only
     * while the view is alive.
     */
    @Override
    protected View getInsetView() {
        return getView().findViewById(R.id.fl_head);
    }

    @Override
    protected boolean isSwipeEnabled() {
        return true;
    }

    /**
     * Lets the superclass handle the click first, then calls popBack2 to leave the page.
     */
    @Override
    protected void onTitleLeftClick() {
        super.onTitleLeftClick();
        popBack2();
    }

    /**
     * Returning null means no default root page is reported for this screen.
     */
    @Override
    public Event.Page getDefaultRootPage() {
        return null;
    }

    @Override
    public Event.Page getCurPage2() {
        return new Event.Page().setPage("readRegion");
    }

    /**
     * False makes the page stand alone, which fits its own title bar and back handling.
     */
    @Override
    protected boolean isChildFragment() {
        return false;
    }

    @Override
    protected int getEnterAnimResId() {
        return R.anim.fragment_enter_alpha_from_half;
    }

    @Override
    protected int getExitAnimResId() {
        return R.anim.fragment_exit_scale_to_big;
    }

    @Override
    public int getPlayerGravity() {
        return 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so any superclass onCreate code sees the previous column.
        // The id -1000L is a fixed value and the second argument is null. isVisibleToUser is forced
        // true.
        column = new Column(-1000L, null);
        isVisibleToUser = true;
    }
}
