package com.ximalaya.ting.kid.huawei.support.bloom.http

import app.config.ApiUrls
import app.service.ServiceManager

object BloomHttpClient {

    /**
     * Both properties are getters, so ServiceManager.getService runs on every read. Each API is
     * bound to its own base URL.
     */
    val mBloomApi: BloomApi
        get() = ServiceManager.getInstance()
                .getService(BloomApi::class.java, ApiUrls.baseUrl)

    val mBloomApiXXM: BloomApiXXM
        get() = ServiceManager.getInstance()
                .getService(BloomApiXXM::class.java, ApiUrls.xxmApiUrl)
}
