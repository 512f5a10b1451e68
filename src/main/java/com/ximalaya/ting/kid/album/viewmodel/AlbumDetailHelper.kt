/*
 * Converts album-detail responses into AlbumDetail objects and fetches them by id through a
 * callback, storing each response in an id-keyed LRU cache that getCachedAlbumDetail reads back.
 * queryAlbumDetail is the only path that fills the cache, and toAlbumDetail is shared with
 * AlbumDetailViewModel. The cache field starts null and nothing here creates it, so while it stays
 * null, puts are dropped and cached lookups return null.
 */
package com.ximalaya.ting.kid.album.viewmodel

import com.talreto.common.android.lib.util.LogUtil
import com.talreto.common.android.lib.util.doOnError
import com.talreto.common.android.lib.util.doOnNext
import com.ximalaya.ting.kid.domain.model.album.AlbumBeanExtra
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail
import com.ximalaya.ting.kid.domain.model.album.AlbumDetailsInfo
import com.ximalaya.ting.kid.service.flow.FlowApi
import androidx.collection.LruCache
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.launchIn

object AlbumDetailHelper {

    /**
     * Holds the raw response, so every cached read builds a fresh AlbumDetail.
     */
    private var detailCache: LruCache<Long, AlbumDetailsInfo>? = null

    private fun cacheDetailsInfo(detailsInfo: AlbumDetailsInfo) {
        putInCache(detailsInfo)
    }

    /**
     * Responses without an albumDetail or albumId are skipped, since there is no key to store them
     * under.
     */
    private fun putInCache(detailsInfo: AlbumDetailsInfo) {
        val albumDetail = detailsInfo.albumDetail ?: return
        val albumId = albumDetail.albumId ?: return
        detailCache?.put(albumId, detailsInfo)
    }

    /**
     * Returns null only when albumDetail is missing. Missing numeric fields become 0, so an absent
     * albumId yields an AlbumDetail with id 0. The blacklist, single-purchase and bullet-screen
     * flags come from the outer response through AlbumBeanExtra.
     */
    fun toAlbumDetail(detailsInfo: AlbumDetailsInfo): AlbumDetail? {
        val detailInfo = detailsInfo.albumDetail ?: return null
        val beanExtra = AlbumBeanExtra()
        beanExtra.setInAlbumBlackList(detailsInfo.inAlbumBlackList)
        beanExtra.setSinglePurchased(detailsInfo.isSinglePurchased)
        beanExtra.whetherHasBulletScreen = detailsInfo.whetherHasBulletScreen
        return AlbumDetail.createBuilder().apply {
            setId(detailInfo.albumId ?: 0)
            setName(detailInfo.title)
            setUid(detailInfo.albumUid ?: 0)
            setLabelType(detailInfo.labelType ?: 0)
            setSourceId(detailInfo.sourceId ?: 0)
            setType(detailInfo.vipType ?: 0)
            setNewPayType(detailInfo.newPayType  ?: 0)
            setAlbumType(detailInfo.albumType ?: 0)
            setPlayTimes(detailInfo.playCount  ?: 0)
            setCoverImageUrl(detailInfo.coverPath)
            setSubscribed(detailInfo.isSubscibe)
            setSubscription(detailInfo.subscriptionCount ?: 0)
            setReadSupported(detailInfo.isRead)
            setTrackCount(detailInfo.trackCount ?: 0)
            setStatus(detailInfo.status ?: 0)
            // Only the value 2 maps to finished; 1, 0 or null all give false.
            setIsFinished(detailInfo.isFinished == 2)
            setHasFreeTrack(detailInfo.hasFreeTrack)
            setPublicationCoverPath(detailInfo.publicationCoverPath)
            setIsSampleAlbumTimeLimited(detailInfo.isSampleAlbumTimeLimited)
            setSampleAlbumExpireTime(detailInfo.sampleAlbumExpireTime ?: 0)
            setIsAlbumTimeLimited(detailInfo.isAlbumTimeLimited)
            setAlbumExpireTime(detailInfo.expireTime ?: 0)
            setAuthorized(detailInfo.isAuthorized)
            setPurchased(detailInfo.isPurchased)
            isClass(detailInfo.isClass)
            setAlbumPaymentInfo(detailInfo.getPaymentInfo())
            setExtra(beanExtra)
            setIsSpecialStyleSemiFloatingLayer(detailsInfo.isSpecialStyleSemiFloatingLayer)
            setIsKnowledge(detailInfo.isKnowledgeAlbum)
        }.build()
    }

    fun getCachedAlbumDetail(albumId: Long): AlbumDetail? {
        return detailCache?.get(albumId)?.run { toAlbumDetail(this) }
    }

    /**
     * Ids of 0 or below get null at once, with no request. Each call launches in a new MainScope,
     * so the request is not tied to any caller's lifecycle.
     */
    fun queryAlbumDetail(albumId: Long, callback: (albumDetail: AlbumDetail?) -> Unit) {
        if (albumId <= 0) {
            callback(null)
            return
        }
        val flow = FlowApi
            .fetchAlbumDetails(albumId)
        flow.doOnNext {
            var albumDetail: AlbumDetail? = null
            val detailsInfo = it.data
            if (detailsInfo != null) {
                // Caching comes before the callback, so if the cache exists, a callback that calls
                // getCachedAlbumDetail already finds this entry.
                AlbumDetailHelper.cacheDetailsInfo(detailsInfo)
                albumDetail = toAlbumDetail(detailsInfo)
            }
            callback(albumDetail)
        }
            .doOnError {
                callback(null)
                LogUtil.debug("AlbumDetailHelper", "doOnError $this")
            }
            .launchIn(MainScope())
            .start()
    }

}
