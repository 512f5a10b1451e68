/*
 * Holds an album id and the last similar-album recommendation for a screen. It fetches that
 * recommendation through FlowApi and collects the result in viewModelScope, so collection ends
 * when the ViewModel is cleared. Outcomes reach the caller through the success and error callbacks
 * rather than LiveData.
 */
package com.ximalaya.ting.kid.viewmodel.album

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talreto.common.android.lib.util.doOnError
import com.talreto.common.android.lib.util.doOnNext
import com.ximalaya.ting.kid.domain.model.album.AlbumRecommendInfo
import com.ximalaya.ting.kid.service.flow.FlowApi
import kotlinx.coroutines.flow.launchIn

class AlbumRecommendViewModel : ViewModel() {

    private var recommendInfo: AlbumRecommendInfo? = null

    private var albumId: Long? = -1L

    fun getAlbumId(): Long? {
        return albumId
    }

    fun setAlbumId(albumId: Long?) {
        this.albumId = albumId
    }

    fun getRecommendInfo(): AlbumRecommendInfo? {
        return recommendInfo
    }

    fun setRecommendInfo(recommendInfo: AlbumRecommendInfo?) {
        this.recommendInfo = recommendInfo
    }

    fun reserved(recommendInfo: String){

    }

    fun loadSimilarRecommendList(albumId: Long, recomTrackId: Long, onSuccess: (AlbumRecommendInfo) -> Unit, onError: () -> Unit){
        FlowApi
            .fetchSimilarRecommendList(albumId, recomTrackId)
            .doOnNext {
                // Stored before the null check, so a response without data also clears any earlier
                // recommendation.
                setRecommendInfo(it.data)
                if(it.data == null)
                    onError()
                else
                    onSuccess(it.data!!)
            }
            .doOnError { onError() }
            .launchIn(viewModelScope)
            .start()
    }

}
