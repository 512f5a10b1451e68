/*
 * Bundles a hint text with one AlbumDetail and one Track, all non-null.
 */
package com.ximalaya.ting.kid.domain.model.album

import com.ximalaya.ting.kid.domain.model.track.Track

class NewerRecommendAlbumInfo(
        val hint: String,
        val albumDetail: AlbumDetail,
        val track: Track
)
