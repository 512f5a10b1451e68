/*
 * Carries an A/B experiment result; only matched and expGroupId lack defaults, so both must be
 * passed.
 */
package com.ximalaya.ting.kid.domain.model.album

import androidx.annotation.Keep

@Keep
data class ABTestInfo(
        val expEnName: String? = "",
        val expGroupId: Long?,
        val groupName: String? = "",//实验命中组名称
        val matched: Boolean,//是否命中, true命中
        val xabtestId: String? = ""
) {
}
