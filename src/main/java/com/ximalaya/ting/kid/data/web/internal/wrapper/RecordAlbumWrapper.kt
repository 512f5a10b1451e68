/*
 * Turns one page of an album's records into a RecordAlbumPagingData. Data.convert builds the album
 * header and the paging counters from its own fields. It then passes recordList to
 * BaseWrapper.bulkConvert and combines the album and paged list into one result. Nullable strings
 * become empty strings at both the album and the item level.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper

import com.ximalaya.ting.kid.domain.model.common.paging.PagingData
import com.ximalaya.ting.kid.domain.model.common.paging.PagingInfo
import com.ximalaya.ting.kid.domain.model.record.RecordAlbum
import com.ximalaya.ting.kid.domain.model.record.RecordAlbumPagingData
import com.ximalaya.ting.kid.domain.model.record.RecordItem

class RecordAlbumWrapper : BaseWrapper<RecordAlbumWrapper.Data>() {

    class Data : Convertible<RecordAlbumPagingData> {

        var albumId = 0L
        var albumTitle: String? = null
        var intro: String? = null
        var pageNo = 0
        var total = 0
        var pageSize = 0

        /**
         * Has no default value, so calling convert before recordList is assigned throws
         * UninitializedPropertyAccessException instead of producing an empty page.
         */
        lateinit var recordList: List<Item>

        override fun convert(): RecordAlbumPagingData {
            val album = RecordAlbum(
                    albumId,
                    albumTitle ?: "",
                    intro ?: ""
            )

            // pageNo, total and pageSize pass through as received; any of them left unset stays at
            // its default of 0.
            val pagingInfo = PagingInfo(
                    pageNo,
                    total,
                    pageSize
            )

            val list = BaseWrapper.bulkConvert(recordList)

            val pagingData = PagingData(
                    pagingInfo,
                    list
            )

            return RecordAlbumPagingData(
                    album,
                    pagingData
            )
        }
    }

    class Item : Convertible<RecordItem> {

        var recordId: Long = 0
        var title: String? = null
        var author: String? = null
        var hasUgcRecord: Boolean = false
        var score: Int = 0
        var wordsNumber: Int = 0
        var recordReadCount: Int = 0
        var text: String? = null

        /**
         * A null title, author or text becomes an empty string. Counts that were never set stay 0,
         * and hasUgcRecord stays false.
         */
        override fun convert(): RecordItem {
            return RecordItem(
                    recordId,
                    title ?: "",
                    author ?: "",
                    hasUgcRecord,
                    score,
                    wordsNumber,
                    recordReadCount,
                    text ?: ""
            )
        }

    }

}
