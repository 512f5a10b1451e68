/*
 * Pairs an age label with its suitability text. revisedRecommendation has no default, so every
 * construction must pass it, even as null.
 */
package com.ximalaya.ting.kid.domain.model.album

import androidx.annotation.Keep

@Keep
data class LevelDetailBean(
        val age: String? = "",
        val ageAppropriateResults: String? = "",
        val revisedRecommendation: Int?
)
