/*
 * Shows a cached AlbumDetail at once when one exists, then replaces it with the result of a fresh
 * query.
 */
package com.ximalaya.ting.kid.container.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.ximalaya.ting.kid.album.viewmodel.AlbumDetailHelper
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail

class AlbumDetailViewModel : ViewModel() {

    val albumDetail = MutableLiveData<AlbumDetail>()

    fun loadAlbumDetail(albumId: Long) {
        val cachedAlbumDetail: AlbumDetail?  = AlbumDetailHelper.getCachedAlbumDetail(albumId)
        cachedAlbumDetail?.let {
            // setValue is synchronous and must run on the main thread, so the cached copy shows
            // before the posted network result.
            albumDetail.setValue(cachedAlbumDetail)
        }
        AlbumDetailHelper.queryAlbumDetail(albumId) {
            albumDetail.postValue(it)
        }
    }
}
