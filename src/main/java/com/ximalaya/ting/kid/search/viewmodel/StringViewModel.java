/*
 * Holds one mutable LiveData of Result2 strings. The class never sets it, so observers see only
 * values that other code posts.
 */
package com.ximalaya.ting.kid.search.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel;
import com.ximalaya.ting.kid.viewmodel.common.Result2;

public class StringViewModel extends BaseViewModel {

    private MutableLiveData<Result2<String>> text = new MutableLiveData<>();

    public MutableLiveData<Result2<String>> getText() {
        return text;
    }

}
