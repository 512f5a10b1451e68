/*
 * Helpers for URLs. One appends a query parameter through Uri's builder. The other recognizes auth
 * URLs by plain substring checks on host and path.
 */
package com.ximalaya.ting.kid.util

import android.net.Uri
import com.ximalaya.ting.kid.system.test.TestModeConfig

object UriUtils {

    fun appendQueryParam(url: String?, key: String?, value: String?): String? {
        var url = url
        // Any null or empty argument returns url unchanged. So does a parse failure.
        if (url.isNullOrEmpty() || key.isNullOrEmpty() || value.isNullOrEmpty()) return url
        try {
            val uri = Uri.parse(url)
            url = uri.buildUpon()
                .appendQueryParameter(key, value)
                .build().toString()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return url
    }

    fun isAuthUrl(url: String?): Boolean {
        if(url.isNullOrEmpty()) return false
        var flag = url.contains("auth-main.example")
        // Dev mode also accepts the partner host. Either host still needs the "/scauth/start?k="
        // substring.
        if(TestModeConfig.getInstance().isDev()){
            flag = url.contains("auth-partner.example") || flag
        }
        return flag && url.contains("/scauth/start?k=")
    }


}
