package com.ximalaya.ting.kid.huawei.support.bloom.http

import com.jaltalor.platform.http.bean.BaseResult
import com.jaltalor.rxcore.Observable
import com.ximalaya.ting.kid.huawei.support.bloom.http.bean.BindVipCDKeyState

import g.b.a.u.a
import g.b.a.u.d_2
import g.b.a.u.f_2
import g.b.a.u.p

/**
 * Bloom项目孩子端接口
 */
interface BloomApi {

    /**
     * 查询VIP兑换码激活状态
     */
    @f_2
    @a(1)
    @p("miroria-activity/api/exchangeActivity/bind_exchange_activity/v2")
    fun queryBindVipCDKeyState(
        @d_2("activity_code") activityCode: String,
        @d_2("third_uid") thirdUid: String,
        @d_2("product_type") productType: String
    ): Observable<BindVipCDKeyState>


    /**
     * 领取VIP
     */
    @f_2
    @a(1)
    @p("miroria-activity/api/exchangeActivity/receive/v2")
    fun vipActivated(
        @d_2("activity_code") activityCode: String,
        @d_2("third_uid") thirdUid: String,
        @d_2("product_type") productType: String,
        @d_2("uid") uid: String
    ): Observable<BaseResult>
}
