/*
 * Turns ApiInterface's suspend calls into Flows. Each public method hands a block to getFlow, and
 * inside that block it builds the JSON body or query values and calls the shared ApiInterface.
 * getApiInterface creates the proxy once from ApiClient's Retrofit under double-checked locking.
 * It also refreshes the common headers on every call, so requests carry the current cookie and
 * user agent. Account and child ids are read from AccountManager inside the block, except in
 * searchAlbums, where the caller passes them.
 */
package com.ximalaya.ting.kid.service.flow

import com.talreto.common.android.lib.network.ResponseInfo
import com.talreto.common.android.lib.util.getFlow
import com.google.gson.JsonObject
import com.galtefen.android.selberen.bean.OffLineResponse
import com.ximalaya.ting.kid.data.web.AccountManager
import com.ximalaya.ting.kid.data.web.internal.WebUrlProvider
import com.ximalaya.ting.kid.domain.model.accompany.AccompanyTagBean
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.model.account.Child
import com.ximalaya.ting.kid.domain.model.album.AlbumDetailsInfo
import com.ximalaya.ting.kid.domain.model.album.AlbumRecommendInfo
import com.ximalaya.ting.kid.domain.model.course.CourseDetail
import com.ximalaya.ting.kid.domain.model.search.AutoWord
import com.ximalaya.ting.kid.domain.service.UserDataService

import retrofit2.Retrofit
import kotlinx.coroutines.flow.Flow

object FlowApi {
    /**
     * Volatile makes the instance written inside the lock visible to the unlocked first check on
     * other threads.
     */
    @Volatile
    private var apiInterface: ApiInterface? = null

    private fun getApiInterface(): ApiInterface {
        if (apiInterface == null) {
            synchronized(FlowApi::class.java) {
                if (apiInterface == null) {
                    val retrofit: Retrofit = ApiClient.getRetrofit()
                    apiInterface = retrofit.create(ApiInterface::class.java)
                }
            }
        }
        // Runs outside the lock on every call, so header values follow WebServiceClient even after
        // the proxy exists.
        ApiClient.refreshCommonHeaders()
        return apiInterface!!
    }

    /**
     * 获取专辑详情
     */
    fun fetchAlbumDetails(albumId: Long): Flow<BaseResponse<AlbumDetailsInfo>> {
        return getFlow {
            val body = JsonObject()
            body.addProperty("albumId", albumId)
            val account = AccountManager.getInstance().account
            // A signed-out user sends uid 0 and having no selected child sends babyId 0, so both
            // keys are always present.
            body.addProperty("uid", account?.id ?: 0L)
            val child = AccountManager.getInstance().selectedChild
            body.addProperty("babyId", child?.id ?: 0L)
            getApiInterface().getAlbumDetails(body)
        }
    }

    /**
     * 获取伴读标签
     */
    fun fetchAccompanyTags(): Flow<BaseResponse<AccompanyTagBean>> {
        return getFlow {
            getApiInterface().queryUserAccompanyTag()
        }
    }

    /**
     * 课程专辑详情
     */
    fun fetchCourseDetail(contentId: Long): Flow<BaseResponse<CourseDetail>> {
        return getFlow {
            val body = JsonObject()
            val account = AccountManager.getInstance().account
            body.addProperty("uid", account?.id ?: 0L)
            val child = AccountManager.getInstance().selectedChild
            body.addProperty("babyId", child?.id ?: 0L)
            // The content id goes out under the albumId key.
            body.addProperty("albumId", contentId)
            getApiInterface().queryCourseDetail(body)
        }
    }

    /**
     * 获取H5离线配置
     */
    fun fetchSelbeRenConfig(appName: String, userId: String, deviceId: String)
            : Flow<ResponseInfo<OffLineResponse>> {
        return getFlow {
            // The config address is looked up on each call and passed as the request's @Url.
            val url = WebUrlProvider.getInstance().offlineConfigUrl()
            getApiInterface().querySelbeRenConfig(url, appName, userId, deviceId)
        }
    }

    /**
     * 搜索专辑页
     */
    fun searchAlbums(
        key: String,
        type: String,
        sortType: UserDataService.SearchOrder,
        child: Child?,
        account: Account?,
        page: Int,
        pageSize: Int
    ): Flow<BaseResponse<AutoWord>> {
        return getFlow {
            val body = JsonObject()
            body.addProperty("type", type)
            body.addProperty("keyValue", key)
            body.addProperty("currentPage", page)
            body.addProperty("pageSize", pageSize)
            // Maps the order to a number: LatestUpdate gives 2, MostStar gives 3, and any other
            // order gives 1.
            body.addProperty("sortType", when (sortType) {
                UserDataService.SearchOrder.LatestUpdate -> 2
                UserDataService.SearchOrder.MostStar -> 3
                else -> 1
            })
            // Unlike the detail calls, a null child or account leaves out babyId or uid instead of
            // sending 0.
            child?.let {
                body.addProperty("babyId", child.id)
            }
            account?.let {
                body.addProperty("uid", account.id)
            }
            getApiInterface().querySearchAlbumList(body)
        }
    }

    /**
     * 相关推荐
     */
    fun fetchSimilarRecommendList(id: Long, type: Long): Flow<BaseResponse<AlbumRecommendInfo>> {
        return getFlow {
            // id and type go out as query parameters, with no body.
            getApiInterface().similarRecommendList(id, type)
        }
    }
}
