package com.ximalaya.ting.kid.domain.model.common.paging

import java.io.Serializable

/**
 * 分页信息: currentPage counts from 1.
 */
data class PagingInfo(
        val currentPage: Int,
        val totalItems: Int,
        val pageSize: Int
) : Serializable {

    /**
     * True while the pages up to currentPage hold fewer than totalItems items.
     */
    fun hasNext(): Boolean = currentPage.toLong() * pageSize < totalItems
}
