/*
 * Serializable pair of a display name and an integer icon value.
 */
package com.ximalaya.ting.kid.domain.model.album

import java.io.Serializable

data class AlbumRecommendTitle(val name: String, val icon: Int) : Serializable
