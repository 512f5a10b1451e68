/*
 * Loads search hot words through an injected UserDataService and publishes each outcome, a list or
 * an error, as a Result2 on one LiveData. setUserDataService must run before loadHotWords, because
 * the service field starts null.
 */
package com.ximalaya.ting.kid.search.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.domain.model.search.HotWord;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.domain.service.UserDataService;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Result2;

import java.util.List;

public class HotWordsViewModel extends BaseViewModel {

    private UserDataService userDataService;

    private MutableLiveData<Result2<List<HotWord>>> hotWords = new MutableLiveData<>();

    public MutableLiveData<Result2<List<HotWord>>> getHotWords() {
        return hotWords;
    }

    public void loadHotWords() {
        userDataService.getHotWords(hotWordsCallback);
    }

    public void setUserDataService(UserDataService userDataService) {
        this.userDataService = userDataService;
    }

    /**
     * Posts with postValue, so the callback may run off the main thread. If several results arrive
     * before the main thread dispatches, observers see only the last one.
     */
    private TingService.Callback<List<HotWord>> hotWordsCallback = new TingService.CallbackAdapter<List<HotWord>>() {

        @Override
        protected void handleError(Throwable t) {
            Result2<List<HotWord>> result = new Result2<>();
            result.setError(t);
            hotWords.postValue(result);
        }

        @Override
        protected void handleSuccess(List<HotWord> list) {
            Result2<List<HotWord>> result = new Result2<>();
            result.setValue(list);
            hotWords.postValue(result);
        }

    };

}
