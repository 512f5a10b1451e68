/*
 * Response holder whose data is already the domain RankAlbums; it adds nothing to BaseWrapper.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.rank.RankAlbums;

public class RankAlbumWrapper extends BaseWrapper<RankAlbums> {
}
