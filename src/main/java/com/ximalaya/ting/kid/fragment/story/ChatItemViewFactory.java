package com.ximalaya.ting.kid.fragment.story;

import android.content.Context;
import android.view.View;

import com.jaltalor.platform.ui.base.adapter.BaseRecyclerAdapter;

/**
 * View type 1 (a dialog line) is drawn on the left, view type 0 (the user's own input) on the
 * right.
 */
class ChatItemViewFactory extends BaseRecyclerAdapter.DefaultLayoutProvider {

    final Context context;

    ChatItemViewFactory(Context context) {
        this.context = context;
    }

    @Override
    public View createItemView(int viewType) {
        if (viewType == 1) {
            return new InteractiveStoryFragment.ChatLeftItemView(context);
        }
        return new InteractiveStoryFragment.ChatRightItemView(context);
    }
}
