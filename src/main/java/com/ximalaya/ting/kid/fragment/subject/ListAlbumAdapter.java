/*
 * Recycler adapter for recommended albums shown as a single-column list. It keeps the owning
 * fragment so its view factory can create that fragment's inner item views.
 */
package com.ximalaya.ting.kid.fragment.subject;

import android.content.Context;

import com.jaltalor.platform.http.bean.res.RecommendAlbum;
import com.jaltalor.platform.ui.base.adapter.BaseRecyclerAdapter;

class ListAlbumAdapter extends BaseRecyclerAdapter<RecommendAlbum.Albums> {

    /**
     * The fragment that owns the inner item view class. ListItemViewFactory reads it to build each
     * row.
     */
    final RecommendListFragment fragment;

    ListAlbumAdapter(RecommendListFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    protected ItemViewFactory createViewFactory() {
        return new ListItemViewFactory(this);
    }

}
