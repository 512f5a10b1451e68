/*
 * Backs the player page with two LiveData streams: the accompany tags fetched through FlowApi in
 * viewModelScope, and the album detail loaded by AlbumDetailHelper for a given album id. Observers
 * read both through the getters. A failed tag fetch posts null, so null means either no data or an
 * error.
 */
package com.ximalaya.ting.kid.viewmodel.player

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talreto.common.android.lib.util.LogUtil
import com.talreto.common.android.lib.util.doOnError
import com.talreto.common.android.lib.util.doOnNext
import com.ximalaya.ting.kid.domain.model.accompany.AccompanyTagBean
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail
import com.ximalaya.ting.kid.album.viewmodel.AlbumDetailHelper
import com.ximalaya.ting.kid.service.flow.FlowApi
import kotlinx.coroutines.flow.launchIn

class PlayerPageViewModel : ViewModel() {
    private var accompanyTagLiveData = MutableLiveData<AccompanyTagBean?>()

    private var albumDetailLiveData = MutableLiveData<AlbumDetail?>()

    fun getAccompanyTagLiveData(): MutableLiveData<AccompanyTagBean?> {
        return accompanyTagLiveData
    }

    fun getAlbumDetailLiveData(): MutableLiveData<AlbumDetail?> {
        return albumDetailLiveData
    }

    fun queryAccompanyTag() {
        FlowApi.fetchAccompanyTags()
            .doOnNext {
                // it.data may itself be null, which observers see the same way as the error case.
                accompanyTagLiveData.value = it.data
            }
            .doOnError {
                LogUtil.debug(TAG, "queryAccompanyTag doOnError $this")
                accompanyTagLiveData.value = null
            }
            .launchIn(viewModelScope)
            .start()
    }

    fun queryAlbumDetail(albumId: Long) {
        // Whatever the helper hands back, null included, goes straight to observers.
        AlbumDetailHelper.queryAlbumDetail(albumId) {
            albumDetailLiveData.value = it
        }
    }

    companion object {
        private const val TAG = "PlayerPageViewModel"
    }
}
