/*
 * Adds per-user study progress to a Course. The private state code backs the completion checks,
 * and studyDays is exposed as is.
 */
package com.ximalaya.ting.kid.domain.model.course

import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.biz.Product

class UserCourse(
        resId: ResId,
        title: String,
        briefIntro: String,
        coverUrl: String,
        duration: Int,
        attendance: Long,
        product: Product,
        vipType: Int,
        category: Category,
        hasTryout: Boolean,
        type: Int,
        studyUnitCount: Int,
        unitCount: Int,
        val studyDays: Int,
        private val state: Int,
        signType: Int,
        tags: String
) : Course(
        resId,
        title,
        briefIntro,
        coverUrl,
        duration,
        attendance,
        product,
        vipType,
        category,
        hasTryout,
        type,
        studyUnitCount,
        unitCount,
        signType,
        tags) {

    /**
     * Any nonzero state counts as complete, including codes other than 1, 2 and 3, which match
     * none of the checks below.
     */
    fun hasComplete(): Boolean = state != 0

    fun completeOnTime(): Boolean = state == 1

    fun completeDelayed(): Boolean = state == 2

    fun completeAdvanced(): Boolean = state == 3

    /**
     * Shows only the two user-specific fields, not the values passed up to Course.
     */
    override fun toString(): String =
            "UserCourse(studyDays=$studyDays, state=$state)"

}
