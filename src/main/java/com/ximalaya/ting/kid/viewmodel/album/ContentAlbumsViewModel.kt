/*
 * Pages through albums for a content id. Callers set pageNum, call queryAlbumsByContentId and
 * observe albumsLiveData, which receives the bean on success or null on error. Each request's
 * subscription joins a composite that is unsubscribed in onCleared.
 */
package com.ximalaya.ting.kid.viewmodel.album

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jaltalor.rxcore.Subscription
import com.jaltalor.rxcore.common.CommonObserver
import com.jaltalor.rxcore.subscriptions.CompositeSubscription
import com.ximalaya.ting.kid.domain.model.album.QueryAlbumsByContentIdBean
import app.service.ServiceFactory

class ContentAlbumsViewModel : ViewModel() {

    private var subscriptions = CompositeSubscription()

    private val albumsLiveData = MutableLiveData<QueryAlbumsByContentIdBean>()

    /**
     * Starts at 1 and is sent with every query; nothing here advances it, so callers call
     * setPageNum before requesting another page.
     */
    private var pageNum: Int = 1

    fun getAlbumsLiveData(): MutableLiveData<QueryAlbumsByContentIdBean> {
        return albumsLiveData
    }

    fun getPageNum(): Int {
        return pageNum
    }

    fun queryAlbumsByContentId(contentId: Long, pageSize: Int) {
        val subscription: Subscription = ServiceFactory.getOmpApi().getQueryAlbumsByContentId(contentId, pageNum, pageSize)
            .subscribeOnMainUI(object : CommonObserver<QueryAlbumsByContentIdBean>() {
                override fun onError(message: String) {
                    // Null tells observers the load failed, so they must handle a null value.
                    albumsLiveData.value = null
                }

                override fun onNext(t: QueryAlbumsByContentIdBean) {
                    albumsLiveData.value = t
                }
            })
        subscriptions.add(subscription)
    }

    fun setPageNum(pageNum: Int) {
        this.pageNum = pageNum
    }

    override fun onCleared() {
        super.onCleared()
        subscriptions.unsubscribe()
    }
}
