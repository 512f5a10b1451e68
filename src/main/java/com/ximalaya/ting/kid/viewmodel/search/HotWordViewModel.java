/*
 * Fetches the hot-word list from a user data service and exposes it as LiveData of Event2-wrapped
 * lists. The service has to be injected with setUserDataService before loadHotWords runs. The
 * callback built in the constructor holds this view model and is handed to the service on every
 * load.
 */
package com.ximalaya.ting.kid.viewmodel.search;

import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.domain.model.search.HotWord;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.domain.service.UserDataService;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Event2;

import java.util.List;

public class HotWordViewModel extends BaseViewModel {

    private TingService.Callback<List<HotWord>> callback;

    MutableLiveData<Event2<List<HotWord>>> hotWords;

    private UserDataService userDataService;

    public HotWordViewModel() {
        hotWords = new MutableLiveData<>();
        callback = new HotWordCallback(this);
    }

    public MutableLiveData<Event2<List<HotWord>>> getHotWords() {
        return hotWords;
    }

    /**
     * The userDataService field starts null, so setUserDataService must be called first. Each call
     * reuses the same callback object.
     */
    public void loadHotWords() {
        userDataService.getHotWords(callback);
    }

    public void setUserDataService(UserDataService userDataService) {
        this.userDataService = userDataService;
    }

}
