/*
 * Request paging settings; @JvmOverloads lets Java callers pass no arguments, only curPage, or
 * both.
 */
package com.ximalaya.ting.kid.domain.model.common.paging

import java.io.Serializable

/**
 * 分页请求: curPage counts from 1.
 */
data class PagingRequest @JvmOverloads constructor(
        val curPage: Int = 1,
        val pageSize: Int = DEFAULT_PAGE_SIZE
) : Serializable {

    companion object {
        const val DEFAULT_PAGE_SIZE = 20
    }
}
