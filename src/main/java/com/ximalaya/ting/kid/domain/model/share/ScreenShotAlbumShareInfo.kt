/*
 * Describes an album screenshot to share, with cover path, title, number, link and an optional
 * in-memory bitmap.
 */
package com.ximalaya.ting.kid.domain.model.share

import android.graphics.Bitmap
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * coverPath, dataTracking and bitmap are vars, so they can be filled after construction; bitmap
 * starts null.
 */
@Parcelize
data class ScreenShotAlbumShareInfo(
    var coverPath: String?,
    val title: String?,
    val number: Long,
    val shareUrl: String?,
    var dataTracking: String?,
    var bitmap: Bitmap? = null
) : Parcelable
