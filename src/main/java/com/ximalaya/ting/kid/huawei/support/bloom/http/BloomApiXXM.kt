package com.ximalaya.ting.kid.huawei.support.bloom.http

import com.jaltalor.rxcore.Observable
import com.ximalaya.ting.kid.huawei.support.bloom.http.bean.BloomConfigResult
import com.ximalaya.ting.kid.huawei.support.bloom.http.bean.ShortUrlResult
import app.http.annotation.GET
import app.http.annotation.Priority
import app.http.annotation.Query

/**
 * Every endpoint here resolves against ApiUrls.xxmApiUrl, the base URL BloomHttpClient binds
 * this interface to.
 */
interface BloomApiXXM {

    @Priority
    @GET("openapi-jaltalor/config/getFindAllConfig")
    fun getBloomConfig(): Observable<BloomConfigResult>

    @Priority
    @GET("api/remote/thirdpartyTraitClient/callSaveLongUrl")
    fun getShortUrl(@Query("url") url: String): Observable<ShortUrlResult>

}
