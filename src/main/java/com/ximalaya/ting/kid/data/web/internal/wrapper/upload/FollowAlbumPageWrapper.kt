/*
 * Decodes a paged list of followed albums. Data keeps the page number, total size, page size and
 * raw entries. Its convert builds PagingInfo from the counters and maps each FollowAlbumWrapper to
 * a FollowAlbum.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.upload

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible
import com.ximalaya.ting.kid.domain.model.common.paging.PagingData
import com.ximalaya.ting.kid.domain.model.common.paging.PagingInfo
import com.ximalaya.ting.kid.domain.model.upload.FollowAlbum

internal class FollowAlbumPageWrapper : BaseWrapper<FollowAlbumPageWrapper.Data>() {

    internal class Data : Convertible<PagingData<FollowAlbum>> {

        var content: List<FollowAlbumWrapper>? = null
        var isLast: Boolean = false
        var pageNo: Int = 0
        var pageSize: Int = 0
        var totalSize: Int = 0

        /**
         * pageNo 1, totalSize 8 and pageSize 10 give PagingInfo(1, 8, 10). A null bulkConvert
         * result becomes an empty list.
         */
        override fun convert(): PagingData<FollowAlbum> {
            return PagingData(
                PagingInfo(pageNo, totalSize, pageSize),
                BaseWrapper.bulkConvert(content) ?: emptyList()
            )
        }
    }

    internal class FollowAlbumWrapper : Convertible<FollowAlbum> {

        var albumId = 0L
        var auditStatus = 0
        var trackCount = 0
        var uid = 0L
        var coverPath = ""
        var shortIntro = ""
        var title = ""
        var createTime = ""

        /**
         * The arguments are positional, so createTime must stay third and auditStatus last.
         * Several of them are strings, and swapping two of those would still compile.
         */
        override fun convert(): FollowAlbum {
            return FollowAlbum(
                albumId,
                coverPath,
                createTime,
                shortIntro,
                title,
                trackCount,
                uid,
                auditStatus
            )
        }
    }

}
