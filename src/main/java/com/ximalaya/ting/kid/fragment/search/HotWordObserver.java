package com.ximalaya.ting.kid.fragment.search;

import android.view.View;

import com.ximalaya.ting.kid.domain.model.search.HotWord;
import com.ximalaya.ting.kid.viewmodel.common.LiveDataObserver;

import java.util.List;

/**
 * Fills the album tab's hot-word view (shown with the empty result) from the shared view model.
 */
class HotWordObserver implements LiveDataObserver.OnDataChangeListener<List<HotWord>> {

    final SearchAlbumFragment fragment;

    HotWordObserver(SearchAlbumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDataChange(List<HotWord> data) {
        fragment.hotWordView.setVisibility(View.VISIBLE);
        fragment.hotWordView.setData(data);
    }

    @Override
    public void onError(Throwable throwable) {
        fragment.hotWordView.setVisibility(View.GONE);
    }
}
