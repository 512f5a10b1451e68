/*
 * Pages through the user's paid albums, 20 per page, and posts each page or error into paidAlbums
 * as a Result2. startLoad must run before refresh, because pageLoader is null until then.
 */
package com.ximalaya.ting.kid.viewmodel.album;

import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.domain.model.paid.PaidAlbum;
import com.ximalaya.ting.kid.util.PageLoadManager;
import com.ximalaya.ting.kid.util.PaidAlbumLoadManager;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Result2;

import java.util.List;

public class PaidAlbumViewModel extends BaseViewModel {

    private PaidAlbumLoadManager pageLoader;

    private MutableLiveData<Result2<List<PaidAlbum>>> paidAlbums;

    /**
     * postValue lets the loader deliver results from any thread.
     */
    private PageLoadManager.Callback<PaidAlbum> callback = new PageLoadManager.Callback<PaidAlbum>() {
        @Override
        public void onError(Throwable t) {
            Result2<List<PaidAlbum>> result = new Result2<>();
            result.setError(t);
            paidAlbums.postValue(result);
        }

        @Override
        public void onSuccess(List<PaidAlbum> list) {
            Result2<List<PaidAlbum>> result = new Result2<>();
            result.setValue(list);
            paidAlbums.postValue(result);
        }
    };

    public PaidAlbumViewModel() {
        this.paidAlbums = new MutableLiveData<>();
    }

    public MutableLiveData<Result2<List<PaidAlbum>>> getPaidAlbums() {
        return paidAlbums;
    }

    public void refresh() {
        pageLoader.loadMore();
    }

    public void startLoad() {
        if (pageLoader != null) {
            // Detaches the previous loader, so its pending results don't reach paidAlbums after a
            // restart.
            pageLoader.setCallback(null);
        }

        pageLoader = new PaidAlbumLoadManager(getPaymentService(), 20);
        pageLoader.setCallback(callback);
    }
}
