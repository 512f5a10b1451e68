package com.ximalaya.ting.kid.huawei.support.bloom.http

import net.http.client.Constants
import net.http.client.factory.ApiServiceFactory

object BloomHttpClient {

    /**
     * Both properties are getters, so ApiServiceFactory.create runs on every read. Each API is
     * bound to its own base URL.
     */
    val mBloomApi: BloomApi
        get() = ApiServiceFactory.getInstance()
                .create(BloomApi::class.java, Constants.BASE_V3)

    val mBloomApiXXM: BloomApiXXM
        get() = ApiServiceFactory.getInstance()
                .create(BloomApiXXM::class.java, Constants.BASE_URL_API)
}
