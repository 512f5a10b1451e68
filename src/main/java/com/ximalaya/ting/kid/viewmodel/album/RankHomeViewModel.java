/*
 * Fetches the rank home data on each loadRankHome call and publishes it through rankHome as a
 * Result2 holding either the value or the error. The ContentService is injected by
 * setContentService rather than taken from BaseViewModel, and it must be set before loading.
 */
package com.ximalaya.ting.kid.viewmodel.album;

import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.domain.model.rank.RankHome;
import com.ximalaya.ting.kid.domain.service.ContentService;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Result2;

public class RankHomeViewModel extends BaseViewModel {

    private MutableLiveData<Result2<RankHome>> rankHome = new MutableLiveData<>();
    /**
     * Posting via postValue lets the service answer on any thread.
     */
    private TingService.Callback<RankHome> callback = new TingService.CallbackAdapter<RankHome>() {

        @Override
        protected void handleSuccess(RankHome rankHome) {
            RankHomeViewModel.this.rankHome.postValue(new Result2<RankHome>()
                    .setValue(rankHome));
        }

        @Override
        protected void handleError(Throwable t) {
            RankHomeViewModel.this.rankHome.postValue(new Result2<RankHome>()
                    .setError(t));
        }
    };

    private ContentService contentService;

    public MutableLiveData<Result2<RankHome>> getRankHome() {
        return rankHome;
    }

    public void loadRankHome() {
        contentService.queryRankListHome(callback);
    }

    public void setContentService(ContentService contentService) {
        this.contentService = contentService;
    }

}
