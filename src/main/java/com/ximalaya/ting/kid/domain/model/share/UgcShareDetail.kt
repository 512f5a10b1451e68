/*
 * Bundles a user recording's sample info, the album and followed track it belongs to, and its
 * share URL.
 */
package com.ximalaya.ting.kid.domain.model.share

import com.ximalaya.ting.kid.domain.model.album.Album
import com.ximalaya.ting.kid.domain.model.record.RecordUgcSampleInfo
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack

/**
 * Every property except likeCount, which defaults to 0, must be passed and is non-null.
 */
data class UgcShareDetail(
        val likeCount: Long = 0,
        val albumInfo: Album,
        val readInfo: FollowTrack,
        val ugcInfo: RecordUgcSampleInfo,
        val shareUrl: String
)
