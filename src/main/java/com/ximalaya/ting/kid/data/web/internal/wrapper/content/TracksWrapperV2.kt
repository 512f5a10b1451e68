/*
 * Models a paged track response and converts its data into a PagingData of Track, with the page
 * fields packed into a PagingInfo and trackRecordList passed through BaseWrapper.bulkConvert.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.content

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible
import com.ximalaya.ting.kid.data.web.internal.wrapper.TrackWrapper
import com.ximalaya.ting.kid.domain.model.common.paging.PagingData
import com.ximalaya.ting.kid.domain.model.common.paging.PagingInfo
import com.ximalaya.ting.kid.domain.model.track.Track

data class TracksWrapperV2(val msg: String = "", val ret: Long = 0, val data: Data) {

    data class Data(
        val currentPage: Int = 0,
        val pageSize: Int = 0,
        val totalSize: Long = 0,
        val trackRecordList: List<TrackWrapper> = emptyList()
    ) : Convertible<PagingData<Track>> {

        /**
         * totalSize is a Long while PagingInfo takes an Int; toInt keeps only the low 32 bits, so
         * 2147483648 would become -2147483648.
         */
        override fun convert(): PagingData<Track> {
            return PagingData(
                PagingInfo(currentPage, totalSize.toInt(), pageSize),
                BaseWrapper.bulkConvert(trackRecordList)
            )
        }
    }
}
