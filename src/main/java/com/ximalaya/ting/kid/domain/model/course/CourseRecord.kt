/*
 * Holds one user's record for one resource, with progress starting at zero and completion at false
 * unless given.
 */
package com.ximalaya.ting.kid.domain.model.course

import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.account.UserId

data class CourseRecord(
    val userId: UserId,
    val resId: ResId,
    val progress: Long = 0,
    val isComplete: Boolean = false
)
