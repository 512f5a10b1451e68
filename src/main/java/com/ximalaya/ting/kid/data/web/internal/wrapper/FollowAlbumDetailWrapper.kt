package com.ximalaya.ting.kid.data.web.internal.wrapper

import com.ximalaya.ting.kid.data.web.internal.wrapper.upload.FollowAlbumPageWrapper

/**
 * @Description: 关注列表专辑详情目录
 */
internal class FollowAlbumDetailWrapper : BaseWrapper<FollowAlbumPageWrapper.FollowAlbumWrapper>()
