/*
 * Holds one LiveData stream of Event2-wrapped strings, created in the constructor and handed out
 * by getWords; whoever holds that reference posts and observes the values.
 */
package com.ximalaya.ting.kid.viewmodel.search;

import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Event2;

public class SearchWordViewModel extends BaseViewModel {

    private MutableLiveData<Event2<String>> words;

    public SearchWordViewModel() {
        words = new MutableLiveData<>();
    }

    public MutableLiveData<Event2<String>> getWords() {
        return words;
    }
}
