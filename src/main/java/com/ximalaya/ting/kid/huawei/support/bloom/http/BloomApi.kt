package com.ximalaya.ting.kid.huawei.support.bloom.http

import com.jaltalor.platform.http.bean.BaseResult
import com.jaltalor.rxcore.Observable
import com.ximalaya.ting.kid.huawei.support.bloom.http.bean.BindVipCDKeyState

import g.b.a.u.a
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Bloom项目孩子端接口
 */
interface BloomApi {

    /**
     * 查询VIP兑换码激活状态
     */
    @FormUrlEncoded
    @a(1)
    @POST("miroria-activity/api/exchangeActivity/bind_exchange_activity/v2")
    fun queryBindVipCDKeyState(
        @Field("activity_code") activityCode: String,
        @Field("third_uid") thirdUid: String,
        @Field("product_type") productType: String
    ): Observable<BindVipCDKeyState>


    /**
     * 领取VIP
     */
    @FormUrlEncoded
    @a(1)
    @POST("miroria-activity/api/exchangeActivity/receive/v2")
    fun vipActivated(
        @Field("activity_code") activityCode: String,
        @Field("third_uid") thirdUid: String,
        @Field("product_type") productType: String,
        @Field("uid") uid: String
    ): Observable<BaseResult>
}
