package com.ximalaya.ting.kid.huawei.support.bloom.http

import com.jaltalor.rxcore.Observable
import com.ximalaya.ting.kid.huawei.support.bloom.http.bean.BloomConfigResult
import com.ximalaya.ting.kid.huawei.support.bloom.http.bean.ShortUrlResult
import net.http.api.annotation.GET
import net.http.api.annotation.Priority2
import net.http.api.annotation.Query2

/**
 * Every endpoint here resolves against Constants.BASE_URL_API, the base URL BloomHttpClient binds
 * this interface to.
 */
interface BloomApiXXM {

    @Priority2
    @GET("openapi-jaltalor/config/getFindAllConfig")
    fun getBloomConfig(): Observable<BloomConfigResult>

    @Priority2
    @GET("api/remote/thirdpartyTraitClient/callSaveLongUrl")
    fun getShortUrl(@Query2("url") url: String): Observable<ShortUrlResult>

}
