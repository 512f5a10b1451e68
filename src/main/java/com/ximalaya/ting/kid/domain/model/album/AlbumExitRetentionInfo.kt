/*
 * Pairs a nullable Int with a nullable AlbumRecommendBean list; serializing it also requires those
 * beans to be Serializable.
 */
package com.ximalaya.ting.kid.domain.model.album

import java.io.Serializable

data class AlbumExitRetentionInfo(
        val showExitRetentionList:Int?,
        val list:List<AlbumRecommendBean>?
) : Serializable {
}
