/*
 * Pairs an album's details with one page of its record items.
 */
package com.ximalaya.ting.kid.domain.model.record

import com.ximalaya.ting.kid.domain.model.common.paging.PagingData

data class RecordAlbumPagingData(    
    val recordAlbum: RecordAlbum,    
    val data: PagingData<RecordItem>)
