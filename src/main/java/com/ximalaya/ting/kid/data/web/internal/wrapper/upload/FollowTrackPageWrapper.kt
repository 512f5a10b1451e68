/*
 * Decodes a paged list of followed tracks. Data holds the page number, total size, page size and
 * raw entries, and its convert wraps them into PagingData of FollowTrack.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.upload

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible
import com.ximalaya.ting.kid.domain.model.common.paging.PagingData
import com.ximalaya.ting.kid.domain.model.common.paging.PagingInfo
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack

internal class FollowTrackPageWrapper : BaseWrapper<FollowTrackPageWrapper.Data>() {

    internal class Data : Convertible<PagingData<FollowTrack>> {

        var content: List<FollowTrackWrapper>? = null
        var isLast: Boolean = false
        var pageNo: Int = 0
        var pageSize: Int = 0
        var totalSize: Int = 0

        /**
         * totalSize is PagingInfo's middle argument, between pageNo and pageSize. A null
         * bulkConvert result falls back to an empty list.
         */
        override fun convert(): PagingData<FollowTrack> {
            return PagingData(
                PagingInfo(pageNo, totalSize, pageSize),
                BaseWrapper.bulkConvert(content) ?: emptyList()
            )
        }

    }
}
