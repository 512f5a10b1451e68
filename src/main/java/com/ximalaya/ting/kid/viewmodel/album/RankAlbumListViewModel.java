/*
 * Loads ranked albums page by page for one rank. setRankId stores the rank, and load builds a
 * fresh RankAlbumLoadManager for it with 20 items per request. The shared callback turns each
 * result or failure into a Result2 posted on rankAlbums. hasMore and loadNext delegate to the
 * current loader and need load to have run.
 */
package com.ximalaya.ting.kid.viewmodel.album;

import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.domain.model.rank.RankAlbum;
import com.ximalaya.ting.kid.util.PageLoadManager;
import com.ximalaya.ting.kid.util.RankAlbumLoadManager;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Result2;

import java.util.List;

public class RankAlbumListViewModel extends BaseViewModel {

    private MutableLiveData<Result2<List<RankAlbum>>> rankAlbums = new MutableLiveData<>();
    private RankAlbumLoadManager loader;
    /**
     * Read only when load runs, so setRankId must come before load; it defaults to 0.
     */
    private int rankId;

    private PageLoadManager.Callback<RankAlbum> callback = new PageLoadManager.Callback<RankAlbum>() {

        @Override
        public void onSuccess(List<RankAlbum> data) {
            rankAlbums.postValue(new Result2<List<RankAlbum>>().setValue(data));
        }

        @Override
        public void onError(Throwable throwable) {
            rankAlbums.postValue(new Result2<List<RankAlbum>>()
                    .setError(throwable));
        }
    };


    public MutableLiveData<Result2<List<RankAlbum>>> getRankAlbums() {
        return rankAlbums;
    }

    public boolean hasMore() {
        return loader.canLoadNext();
    }

    public void loadNext() {
        loader.loadMore();
    }

    public void load() {
        if (loader != null) {
            // Detaching the old loader's callback stops its late results from reaching rankAlbums
            // once it is replaced.
            loader.setCallback(null);
        }
        loader = new RankAlbumLoadManager(getContentService(), rankId, 20);
        loader.setCallback(callback);
    }

    public void setRankId(int rankId) {
        this.rankId = rankId;
    }
}
