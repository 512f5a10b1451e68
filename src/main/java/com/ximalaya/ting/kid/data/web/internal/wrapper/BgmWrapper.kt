/*
 * Converts a flat background-music record into a new DownloadBgm by setting its fields one by one:
 * playPath becomes downloadUrl and sourceTrackId becomes trackId.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper

import com.ximalaya.ting.kid.domain.model.track.DownloadBgm

data class BgmWrapper(
    val sourceTrackId: Long,
    val title: String,
    val playPath: String,
    val duration: Long
) : Convertible<DownloadBgm>{
    override fun convert(): DownloadBgm {
        val bgm = DownloadBgm()
        bgm.trackId = sourceTrackId
        bgm.title = title
        bgm.downloadUrl = playPath
        bgm.duration = duration
        return bgm
    }
}
