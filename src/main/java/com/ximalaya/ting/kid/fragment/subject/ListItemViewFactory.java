/*
 * Builds each list row as the fragment's inner SubjectAlbumItemView, the same view the grid
 * factory makes.
 */
package com.ximalaya.ting.kid.fragment.subject;

import android.view.View;

import com.jaltalor.platform.ui.base.adapter.BaseRecyclerAdapter;

class ListItemViewFactory extends BaseRecyclerAdapter.DefaultLayoutProvider {

    final ListAlbumAdapter adapter;

    ListItemViewFactory(ListAlbumAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public View createItemView(int viewType) {
        return adapter.fragment.new SubjectAlbumItemView(adapter.fragment.getContext());
    }

}
