package com.ximalaya.ting.kid.huawei.support.bloom.http

import com.jaltalor.platform.http.bean.BaseResult
import com.jaltalor.rxcore.Observable
import com.ximalaya.ting.kid.huawei.support.bloom.http.bean.BindVipCDKeyState

import app.http.annotation.Field
import app.http.annotation.FormEncoded
import app.http.annotation.POST
import app.http.annotation.Priority

/**
 * Bloom项目孩子端接口
 */
interface BloomApi {

    /**
     * 查询VIP兑换码激活状态
     */
    @FormEncoded
    @Priority(1)
    @POST("miroria-activity/api/exchangeActivity/bind_exchange_activity/v2")
    fun queryBindVipCDKeyState(
        @Field("activity_code") activityCode: String,
        @Field("third_uid") thirdUid: String,
        @Field("product_type") productType: String
    ): Observable<BindVipCDKeyState>


    /**
     * 领取VIP
     */
    @FormEncoded
    @Priority(1)
    @POST("miroria-activity/api/exchangeActivity/receive/v2")
    fun vipActivated(
        @Field("activity_code") activityCode: String,
        @Field("third_uid") thirdUid: String,
        @Field("product_type") productType: String,
        @Field("uid") uid: String
    ): Observable<BaseResult>
}
