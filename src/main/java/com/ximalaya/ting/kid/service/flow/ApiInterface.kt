package com.ximalaya.ting.kid.service.flow

import com.talreto.common.android.lib.network.ResponseInfo
import com.google.gson.JsonObject
import com.galtefen.android.selberen.bean.OffLineResponse
import com.ximalaya.ting.kid.domain.model.accompany.AccompanyTagBean
import com.ximalaya.ting.kid.domain.model.album.AlbumDetailsInfo
import com.ximalaya.ting.kid.domain.model.album.AlbumRecommendInfo
import com.ximalaya.ting.kid.domain.model.course.CourseDetail
import com.ximalaya.ting.kid.domain.model.search.AutoWord

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url
import retrofit2.Response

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
    @POST("/mobile/album/album/v4/queryAlbumDetail")
    suspend fun getAlbumDetails(@Body json: JsonObject): Response<BaseResponse<AlbumDetailsInfo>>

    /**
     * 课程专辑详情
     */
    @POST("mobile/album/album/queryCourseDetail")
    suspend fun queryCourseDetail(@Body json: JsonObject) : Response<BaseResponse<CourseDetail>>

    /**
     * H5 离线配置
     */
    @GET
    suspend fun querySelbeRenConfig(
        @Url url: String,
        @retrofit2.http.Query("appName") appName: String,
        @retrofit2.http.Query("userId") userId: String,
        @retrofit2.http.Query("deviceId") deviceId: String
    ): Response<ResponseInfo<OffLineResponse>>

    /**
     * 搜索专辑页
     */
    @POST("/mobile/album/search/v2/search")
    suspend fun querySearchAlbumList(@Body json: JsonObject): Response<BaseResponse<AutoWord>>

    /**
     * 用户伴读标签
     */
    @GET("/mobile/activity/accompany/tag")
    suspend fun queryUserAccompanyTag() : Response<BaseResponse<AccompanyTagBean>>

    /**
     * 相关推荐
     */
    @GET("/mobile/album/album/similarRecommend/list")
    suspend fun similarRecommendList(
        @retrofit2.http.Query("id") id: Long,
        @retrofit2.http.Query("type") type: Long,
    ): Response<BaseResponse<AlbumRecommendInfo>>

}
