/*
 * Publishes a one-time signal that initialisation has finished. On construction it registers a
 * listener with the InitManager singleton, which sets an empty Resource. The listener is removed
 * again when the view model is cleared.
 */
package com.ximalaya.ting.kid.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.service.InitManager;
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Resource;

public class InitStateViewModel extends BaseViewModel {

    private MutableLiveData<Resource<Void>> initState;
    private InitManager.OnInitCompleteListener initListener;

    public InitStateViewModel() {
        initState = new MutableLiveData<>();
        // setValue, unlike postValue, must be called on the main thread. The Resource carries no
        // data, only the fact of completion.
        initListener = () -> initState.setValue(new Resource<>((Void) null));
        InitManager.getInstance().addListener(initListener);
    }

    public LiveData<Resource<Void>> getInitState() {
        return initState;
    }

    @Override
    protected void onCleared() {
        // Unregistering stops the singleton from holding this view model after it is cleared.
        InitManager.getInstance().removeListener(initListener);
        super.onCleared();
    }

}
