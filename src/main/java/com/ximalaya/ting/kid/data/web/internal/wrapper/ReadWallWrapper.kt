/*
 * Maps a read-wall entry into the domain ReadWall model. Each nullable string (babyName, avatar,
 * playPath, title) becomes an empty string, and the ids, like count, hasLike flag and readType are
 * copied unchanged.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper

import com.ximalaya.ting.kid.domain.model.column.ReadWall

data class ReadWallWrapper(
        var uid: Long,
        var recordId: Long,
        var babyName: String?,
        var avatar: String?,
        var playPath: String?,
        var like: Int,
        var hasLike: Boolean,
        var readType: Int,
        var title: String?
) : Convertible<ReadWall> {

    override fun convert(): ReadWall {
        return ReadWall(uid, recordId, babyName ?: "", avatar ?: "", playPath ?: "", like, hasLike,
                readType, title ?: "")
    }

}
