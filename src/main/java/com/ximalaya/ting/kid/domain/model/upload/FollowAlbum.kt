/*
 * Holds one uploaded album with its audit state; each boolean getter compares auditStatus with one
 * companion constant, so a value other than 0, 1 or 2 makes all three false.
 */
package com.ximalaya.ting.kid.domain.model.upload

data class FollowAlbum(
    val albumId: Long,
    val coverPath: String,
    val createTime: String,
    val shortInfo: String,
    val title: String,
    val trackCount: Int,
    val uid: Long,
//    状态值
// •0 审核中
// •1 审核通过
// •2 审核不通过
    val auditStatus: Int
) {
    val isInAudit: Boolean
        get() = auditStatus == IN_AUDIT
    val isAuditSuccess: Boolean
        get() = auditStatus == AUDIT_SUCCESS
    val isAuditFail: Boolean
        get() = auditStatus == AUDIT_FAIL

    companion object {
        const val IN_AUDIT = 0
        const val AUDIT_SUCCESS = 1
        const val AUDIT_FAIL = 2
    }
}
