/*
 * Decodes a paged list of albums for a tag. Data holds the paging counters and the raw album list.
 * Data.convert packs the counters into PagingInfo and turns each TagAlbumWrapper into a TagAlbum
 * through that wrapper's own convert.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.search

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible
import com.ximalaya.ting.kid.domain.model.common.paging.PagingData
import com.ximalaya.ting.kid.domain.model.common.paging.PagingInfo
import com.ximalaya.ting.kid.domain.model.search.TagAlbum

internal class TagAlbumPageWrapper : BaseWrapper<TagAlbumPageWrapper.Data>() {

    internal class Data: Convertible<PagingData<TagAlbum>> {

        var currentPage = 0
        var isLast = false
        var pageSize = 0
        var totalCount = 0
        var contentList: List<TagAlbumWrapper>? = null

        /**
         * The argument order is page, total, size, so currentPage 2, totalCount 45 and pageSize 20
         * give PagingInfo(2, 45, 20). A null result from bulkConvert becomes an empty list.
         */
        override fun convert(): PagingData<TagAlbum> {
            return PagingData(
                PagingInfo(currentPage, totalCount, pageSize),
                BaseWrapper.bulkConvert(contentList) ?: emptyList()
            )
        }

    }

    /**
     * One album row whose fields start at zero, false or an empty string. They are copied into
     * TagAlbum by named arguments, so the mapping stays correct whatever the order of TagAlbum's
     * parameters.
     */
    internal class TagAlbumWrapper : Convertible<TagAlbum> {

        var actionType = 0
        var albumId = 0L
        var albumType = 0
        var albumUid = 0L
        var coverPath = ""
        var isClass = false
        var isFinished = 0
        var isRead = false
        var isSubscribe = false
        var labelType = 0
        var offset = 0
        var playCount = 0
        var shortIntro = ""
        var title = ""
        var trackCount = 0
        var vipType = 0
        var signType = 0
        var action = ""

        override fun convert(): TagAlbum {
            return TagAlbum(
                albumId = albumId,
                albumUid = albumUid,
                coverPath = coverPath,
                isFinished = isFinished,
                isRead = isRead,
                offset = offset,
                playCount = playCount,
                shortIntro = shortIntro,
                title = title,
                trackCount = trackCount,
                vipType = vipType,
                isSubscribe = isSubscribe,
                isClass = isClass,
                actionType = actionType,
                action = action,
                albumType = albumType,
                signType = signType,
                labelType = labelType
            )
        }
    }


}
