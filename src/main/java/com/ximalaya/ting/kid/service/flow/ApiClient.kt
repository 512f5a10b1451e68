/*
 * Holds one process-wide Retrofit for the flow API. init stores the environment and wraps the
 * given OkHttpClient with a header interceptor, and getRetrofit lazily builds Retrofit from them.
 * The interceptor stamps each outgoing request with the Cookie and User-Agent kept in
 * commonHeaders, which refreshCommonHeaders copies from WebServiceClient. init must run before the
 * first getRetrofit, because building Retrofit dereferences the stored client.
 */
package com.ximalaya.ting.kid.service.flow

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.ximalaya.ting.kid.data.web.env.WebServiceEnv
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient
import java.util.concurrent.ConcurrentHashMap

import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

object ApiClient {
    private var webServiceEnv: WebServiceEnv? = null
    private var okHttpClient: OkHttpClient? = null
    private var retrofit: Retrofit? = null
    /**
     * refreshCommonHeaders writes this on the caller's thread and the interceptor reads it on
     * OkHttp's threads, so a concurrent map lets both run at once; values are read per request, so
     * a refresh applies to later calls.
     */
    private val commonHeaders = ConcurrentHashMap<String, String>()
    private val gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").create()

    private fun createRetrofit(): Retrofit {
        return Retrofit.Builder().apply {
            baseUrl(webServiceEnv?.baseHost ?: "https://api.example")
            addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            addConverterFactory(GsonConverterFactory.create(gson))
            // Throws if init has not run yet.
            client(okHttpClient!!)
        }.build()
    }

    private fun applyCommonHeaders(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
        for ((key, value) in commonHeaders) {
            // User-Agent 覆盖原有值，其余请求头追加
            if (key == "User-Agent") {
                // Removing first leaves a single User-Agent, while Cookie is added next to any
                // Cookie the request already carries.
                request.removeHeader(key)
            }
            request.addHeader(key, value)
        }
        return chain.proceed(request.build())
    }

    fun getRetrofit(): Retrofit {
        if (retrofit == null) {
            // Built once, so a later init does not change the cached instance.
            retrofit = createRetrofit()
        }
        refreshCommonHeaders()
        return retrofit!!
    }

    fun init(okHttpClient: OkHttpClient, webServiceEnv: WebServiceEnv) {
        this.webServiceEnv = webServiceEnv
        this.okHttpClient = okHttpClient.newBuilder()
            .addInterceptor(createHeaderInterceptor())
            .build()
    }

    fun refreshCommonHeaders() {
        commonHeaders["Cookie"] = WebServiceClient.getInstance().cookie
        commonHeaders["User-Agent"] = WebServiceClient.getInstance().userAgent
    }

    private fun createHeaderInterceptor(): Interceptor {
        return object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                return applyCommonHeaders(chain)
            }
        }
    }
}
