package com.ximalaya.ting.kid.fragment.story;

import android.content.Intent;
import android.view.View;

import com.jaltalor.platform.http.bean.qiwu.SearchWorks;
import com.jaltalor.platform.ui.base.adapter.BaseRecyclerAdapter;

/**
 * Opens the tapped work in the interactive story screen, which restarts its conversation from the
 * workId and workName extras.
 */
class StoryItemClickListener implements BaseRecyclerAdapter.OnItemClickListener2<SearchWorks.Works> {

    final ListStoryFragment fragment;

    StoryItemClickListener(ListStoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int position, View view, SearchWorks.Works item) {
        InteractiveStoryFragment.workCache.setCurrentWorks(item);
        Intent intent = new Intent(fragment.getContext(), InteractiveStoryFragment.class);
        intent.putExtra("workId", item.getId());
        intent.putExtra("workName", item.getName());
        fragment.startFragment(intent);
    }
}
