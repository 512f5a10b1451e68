/*
 * Runs a paged album search through FlowApi and publishes the AutoWord result, or null on any
 * error, in one LiveData. The page number is state that callers manage through getPage and setPage
 * before querying.
 */
package com.ximalaya.ting.kid.search.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.MutableLiveData
import com.talreto.common.android.lib.util.doOnError
import com.talreto.common.android.lib.util.doOnNext
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.model.account.Child
import com.ximalaya.ting.kid.domain.model.search.AutoWord
import com.ximalaya.ting.kid.domain.service.UserDataService
import com.ximalaya.ting.kid.service.flow.FlowApi
import kotlinx.coroutines.flow.launchIn

class SearchAlbumViewModel : ViewModel() {
    private val searchResult = MutableLiveData<AutoWord>()
    /**
     * Starts at 1. queryAlbumList reads it but never advances it, so a caller must call setPage to
     * move on.
     */
    private var page = 1

    fun queryAlbumList(
        key: String,
        type: String,
        sortType: UserDataService.SearchOrder,
        child: Child?,
        account: Account?
    ) {
        // Uses a fixed page size of 10. Each call launches a new collection in viewModelScope,
        // which is cancelled when the view model is cleared.
        FlowApi
            .searchAlbums(key, type, sortType, child, account, page, 10)
            .doOnNext { searchResult.setValue(it.data) }
            .doOnError { searchResult.setValue(null) }
            .launchIn(viewModelScope)
            .start()
    }

    /**
     * Exposes the mutable instance, so callers can write to it as well as observe it.
     */
    fun getSearchResult(): MutableLiveData<AutoWord> {
        return searchResult
    }

    fun getPage(): Int {
        return page
    }

    fun setPage(page: Int) {
        this.page = page
    }

}
