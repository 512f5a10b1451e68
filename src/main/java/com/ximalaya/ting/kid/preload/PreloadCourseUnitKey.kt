/*
 * Cache key built as a data class, so equality needs both resId and pagingRequest to match.
 */
package com.ximalaya.ting.kid.preload

import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.common.paging.PagingRequest

 data class PreloadCourseUnitKey(val resId: ResId, val pagingRequest: PagingRequest)
