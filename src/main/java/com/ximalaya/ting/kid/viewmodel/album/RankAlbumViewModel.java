/*
 * Pages through the albums of one rank into a LiveData of events. setRankId and then startLoading
 * must run before hasMoreData or loadNextPage, because both use the loader that startLoading
 * creates.
 */
package com.ximalaya.ting.kid.viewmodel.album;

import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.domain.model.rank.RankAlbum;
import com.ximalaya.ting.kid.util.PageLoadManager;
import com.ximalaya.ting.kid.util.RankAlbumLoadManager;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Event2;

import java.util.List;

public class RankAlbumViewModel extends BaseViewModel {

    MutableLiveData<Event2<List<RankAlbum>>> rankAlbums;
    private RankAlbumLoadManager pageLoader;
    private PageLoadManager.Callback<RankAlbum> pageCallback;
    private int rankId;

    public RankAlbumViewModel() {
        rankAlbums = new MutableLiveData<>();
        pageCallback = new RankAlbumPageCallback(this);
    }

    public MutableLiveData<Event2<List<RankAlbum>>> getRankAlbums() {
        return rankAlbums;
    }

    public boolean hasMoreData() {
        return pageLoader.canLoadNext();
    }

    public void loadNextPage() {
        pageLoader.loadMore();
    }

    public void startLoading() {
        if (pageLoader != null) {
            // Clearing the old loader's callback keeps a replaced loader's results out of the
            // LiveData.
            pageLoader.setCallback(null);
        }
        // A new loader is created on every call, using the rank id set at that moment.
        pageLoader = new RankAlbumLoadManager(getContentService(), rankId, 20);
        pageLoader.setCallback(pageCallback);
    }

    public void setRankId(int rankId) {
        this.rankId = rankId;
    }

}
