/*
 * Holds one study record for an album class: its unit and class titles, a changeable state code,
 * and the unit's first small class.
 */
package com.ximalaya.ting.kid.domain.model.example

data class ExampleStudyRecord(
    val albumId: Long,
    val no: Int,
    val unitTitle: String,
    val classTitle: String,
    var state: Int,
    var firstSmallClassInUnit: ExampleSmallClass
) {
    /**
     * The state codes run from 0 to 4, but nothing in this class limits the state field to these
     * values.
     */
    companion object {
        const val STATE_UNDO = 0 //未上
        const val STATE_SIGNED = 1 //上课并且签到了
        const val STATE_STUDIED = 2 //上课但是没有签到
        const val STATE_STUDIED_NOT_SIGN = 3 // 上过了，但不能签到了
        const val STATE_CAN_SIGN = 4 // 可签到
    }
}
