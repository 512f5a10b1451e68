/*
 * Shares one StoreViewModel across the process. setStoreViewModel must run before getCount or
 * getFlag, otherwise the lateinit field throws when read.
 */
package com.ximalaya.ting.kid.common

import androidx.lifecycle.MutableLiveData

object StoreViewModelHolder {

    private lateinit var storeViewModel: StoreViewModel

    fun setStoreViewModel(store: StoreViewModel) {
        storeViewModel = store
    }


    fun getCount(): MutableLiveData<Int> {
        return storeViewModel.count
    }

    fun getFlag(): MutableLiveData<Boolean> {
        return storeViewModel.flag
    }
}
