/*
 * Wraps one page of QueryAlbum results with its page number, page size and success flag.
 */
package com.ximalaya.ting.kid.domain.model.album

import java.io.Serializable

data class QueryAlbumsByContentIdBean(
        val albums: List<QueryAlbum>,
        val currentPage: Int,
        val pageSize: Int,
        val success: Boolean
) : Serializable {
}
