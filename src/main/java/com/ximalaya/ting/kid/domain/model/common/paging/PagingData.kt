package com.ximalaya.ting.kid.domain.model.common.paging

import java.io.Serializable

/**
 * 分页数据: one page of items with its paging info.
 */
data class PagingData<T>(
        val pagingInfo: PagingInfo,
        val data: List<T>
) : Serializable
