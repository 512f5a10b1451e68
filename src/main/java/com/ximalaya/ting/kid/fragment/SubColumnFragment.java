/*
 * A full-screen column page, not a child fragment, set up from its arguments. onCreate reads the
 * column id and name, builds a Column holding only that id, and sets the visible flag.
 * onViewCreated then shows the name as the title. The back icon pops the page, swipe is enabled,
 * and it slides in and out on the right.
 */
package com.ximalaya.ting.kid.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;

import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.account.AgeGroup;
import com.ximalaya.ting.kid.domain.model.column.Column;
import com.miroria.pad.tingkid.R;

public class SubColumnFragment extends ColumnFragment {
    private String columnName;

    @Override
    public Event.Page getCurPage2() {
        // The age group is read from the app data store under the key "stage".
        AgeGroup group = (AgeGroup) getTingApplication().getDataStore()
                .getObject("stage");
        // The page id joins the column and group ids with a hyphen: column 12 and group 3 give
        // "12-3".
        return new Event.Page()
                .setPage(columnName)
                .setPageId(column.id + "-" + group.id);
    }

    @Override
    protected int getLeftIconRes() {
        return R.drawable.ic_back;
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
    public Event.Page getDefaultRootPage() {
        return null;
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
    protected void onTitleLeftClick() {
        super.onTitleLeftClick();
        // After the base handling runs, the page pops itself off the back stack.
        popBack2();
    }

    @Override
    protected boolean isChildFragment() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the id stays 0 and columnName stays null, so the title and page name
        // are null as well.
        long columnId = 0;
        if (getArguments() != null) {
            columnId = getArguments().getLong("column_id");
            columnName = getArguments().getString("column_name");
        }
        column = new Column(columnId, null);
        isVisibleToUser = true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // columnName is already set here, because onCreate runs before onViewCreated.
        setTitleText(columnName);
    }

    @Override
    protected View getInsetView() {
        return getView().findViewById(R.id.app_base_grp_title_bar);
    }

    @Override
    public int getPlayerGravity() {
        return 1;
    }
}
