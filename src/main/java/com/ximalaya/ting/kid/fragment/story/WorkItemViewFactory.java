package com.ximalaya.ting.kid.fragment.story;

import android.content.Context;
import android.view.View;

import com.jaltalor.platform.ui.base.adapter.BaseRecyclerAdapter;

/**
 * Every story work in the grid uses the same item view.
 */
class WorkItemViewFactory extends BaseRecyclerAdapter.DefaultLayoutProvider {

    final Context context;

    WorkItemViewFactory(Context context) {
        this.context = context;
    }

    @Override
    public View createItemView(int viewType) {
        return new ListStoryFragment.WorkItemView(context);
    }
}
