/*
 * Identifies a tag by id and name; Serializable so QueryAlbum can serialize its tags.
 */
package com.ximalaya.ting.kid.domain.model.album

import java.io.Serializable

data class Tag(
        val tagId: Int,
        val tagName: String
) : Serializable {
}
