package com.ximalaya.ting.kid.service.flow

import com.talreto.common.android.lib.network.ResponseInfo
import com.google.gson.JsonObject
import com.galtefen.android.selberen.bean.OffLineResponse
import com.ximalaya.ting.kid.domain.model.accompany.AccompanyTagBean
import com.ximalaya.ting.kid.domain.model.album.AlbumDetailsInfo
import com.ximalaya.ting.kid.domain.model.album.AlbumRecommendInfo
import com.ximalaya.ting.kid.domain.model.course.CourseDetail
import com.ximalaya.ting.kid.domain.model.search.AutoWord

import k.b0.a
import k.b0.f_2
import k.b0.o
import k.b0.y
import k.t

/**
 * Each method is a suspend call that returns the parsed body in a wrapper. querySelbeRenConfig is
 * the only one whose annotation carries no path: its address arrives as url on every call, and its
 * body is typed as ResponseInfo rather than BaseResponse. FlowApi builds the request bodies and
 * wraps each method here.
 */
interface ApiInterface {
    /**
     * 专辑详情
     */
    @o("/mobile/album/album/v4/queryAlbumDetail")
    suspend fun getAlbumDetails(@a json: JsonObject): t<BaseResponse<AlbumDetailsInfo>>

    /**
     * 课程专辑详情
     */
    @o("mobile/album/album/queryCourseDetail")
    suspend fun queryCourseDetail(@a json: JsonObject) : t<BaseResponse<CourseDetail>>

    /**
     * H5 离线配置
     */
    @f_2
    suspend fun querySelbeRenConfig(
        @y url: String,
        @k.b0.t("appName") appName: String,
        @k.b0.t("userId") userId: String,
        @k.b0.t("deviceId") deviceId: String
    ): t<ResponseInfo<OffLineResponse>>

    /**
     * 搜索专辑页
     */
    @o("/mobile/album/search/v2/search")
    suspend fun querySearchAlbumList(@a json: JsonObject): t<BaseResponse<AutoWord>>

    /**
     * 用户伴读标签
     */
    @f_2("/mobile/activity/accompany/tag")
    suspend fun queryUserAccompanyTag() : t<BaseResponse<AccompanyTagBean>>

    /**
     * 相关推荐
     */
    @f_2("/mobile/album/album/similarRecommend/list")
    suspend fun similarRecommendList(
        @k.b0.t("id") id: Long,
        @k.b0.t("type") type: Long,
    ): t<BaseResponse<AlbumRecommendInfo>>

}
