package com.ximalaya.ting.kid.common

import androidx.lifecycle.w

object StoreViewModelHolder {

    private lateinit var storeViewModel: StoreViewModel

    /**
     * Each call replaces the held instance, so later getters read the newest store.
     */
    fun setStoreViewModel(store: StoreViewModel) {
        storeViewModel = store
    }


    /**
     * getCount and getFlag throw UninitializedPropertyAccessException until setStoreViewModel has
     * run.
     */
    fun getCount(): w<Int> {
        return storeViewModel.count
    }

    fun getFlag(): w<Boolean> {
        return storeViewModel.flag
    }
}
