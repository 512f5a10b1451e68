/*
 * Groups a level's number, description, link and age text with per-age LevelDetailBean entries.
 * Only level lacks a default value.
 */
package com.ximalaya.ting.kid.domain.model.album

import androidx.annotation.Keep

@Keep
data class LevelInfoBean(
        val ageAppropriate: String? = "",
        val albumRecommendations: List<LevelDetailBean>? = emptyList(),
        val level: Int?,
        val levelDesc: String? = "",
        val link: String? = ""
)
