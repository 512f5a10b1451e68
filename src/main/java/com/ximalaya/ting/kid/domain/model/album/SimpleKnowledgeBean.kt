/*
 * Carries a total count and a list of point strings, both nullable.
 */
package com.ximalaya.ting.kid.domain.model.album

import androidx.annotation.Keep

@Keep
data class SimpleKnowledgeBean(
        val totalCount: Int?,
        val points: List<String>?
)
