/*
 * Exposes one album's detail as LiveData. loadAlbumDetail fetches it by id in the ViewModel's
 * scope, converts it with AlbumDetailHelper.toAlbumDetail, and publishes the result without using
 * the helper's cache.
 */
package com.ximalaya.ting.kid.album.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talreto.common.android.lib.util.doOnError
import com.talreto.common.android.lib.util.doOnNext
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail
import com.ximalaya.ting.kid.service.flow.FlowApi
import kotlinx.coroutines.flow.launchIn

class AlbumDetailViewModel : ViewModel() {

    val detailLiveData = MutableLiveData<AlbumDetail?>()

    fun loadAlbumDetail(albumId: Long) {
        FlowApi
            .fetchAlbumDetails(albumId)
            .doOnNext {
                val data = it.data
                // Missing data and a failed request both publish null, so observers cannot tell
                // them apart; unlike queryAlbumDetail, no id check is made.
                if (data != null) {
                    detailLiveData.value = AlbumDetailHelper.toAlbumDetail(data)
                } else {
                    detailLiveData.value = null
                }
            }
            .doOnError {
                detailLiveData.value = null
            }
            .launchIn(viewModelScope)
            .start()
    }
}
