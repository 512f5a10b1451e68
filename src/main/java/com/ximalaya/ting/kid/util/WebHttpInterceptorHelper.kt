package com.ximalaya.ting.kid.util

import android.text.TextUtils
import com.talreto.common.android.lib.util.LogUtil
import com.ximalaya.ting.android.xmtrace.TraceConfigManager
import java.util.Locale

object WebHttpInterceptorHelper {

    /**
     * 上报 http 替换成 https 的埋点
     */
    private fun trackUrlRewrite(url: String, newUrl: String, name: String = "X5") {
        LogUtil.debug("WebHttpInterceptorHelper", "------trackHttpUrl old ${url} new ${newUrl}")
        TraceConfigManager.TraceBuilder().also {
            it.setId(52424)
            it.setCategory("others")
            it.put("transUrl", newUrl)
            it.put("url", url)
            it.put("name", name)
            it.send()
        }
    }

    /**
     *                               ---请注意拦截的是 http xxxx替换成https xxxx 不是直接加s本身
     */
    fun rewriteHttpUrl(url: String, method: String): String {
        LogUtil.debug("WebHttpInterceptorHelper", "-----WebViewHttpInterceptor 加载url:$url")
        // Only URLs starting with http but not https are considered. Everything else returns
        // unchanged.
        if (!TextUtils.isEmpty(url) && url.startsWith("http") && !url.startsWith("https")) {
            LogUtil.error("WebHttpInterceptorHelper", "-----webView加载非法url：$url")
            val filter = arrayOf(
                ".js", ".css", ".ttf", ".png", ".jpg", ".jpeg", ".webp", ".awebp",
                ".svg", ".json", ".ico", ".gif", "imagev2"
            )
            val lowCaseUrl = url.lowercase(Locale.ROOT)
            // Matches are case-insensitive substrings anywhere in the URL, so static resources
            // keep http.
            for (key in filter) {
                if (lowCaseUrl.contains(key)) {
                    return url
                }
            }
            // replace swaps every occurrence of "http", including any in the path or query.
            val newUrl = url.replace("http", "https")
            // Tracked as transUrl in the form method:newUrl, alongside the original url.
            trackUrlRewrite(url, method + ":${newUrl}")
            LogUtil.debug("WebHttpInterceptorHelper", "-----webView enableReplace ：${true}")
            return newUrl
        }
        return url
    }

}
