/*
 * Helpers for network code: naming the carrier from the SIM operator code, reading a numeric code
 * and an error message out of a JSON response body, and a replaceable factory for RxJava retry
 * logic. The two parsing helpers use Gson and handle malformed JSON by returning null or fallback
 * text instead of throwing. LibInitializer.init may overwrite retryHandler, so callers should read
 * it when they use it.
 */
package com.talreto.common.android.lib.network

import android.content.Context
import android.telephony.TelephonyManager
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import java.util.Random
import java.util.concurrent.TimeUnit
import kotlin.math.pow

object NetworkUtils {

    /**
     * Matches the SIM operator by exact string; an empty operator, any exception, or a code in
     * none of the lists all give "None".
     */
    fun getNetworkType(context: Context): String {
        var networkType = "None"
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        try {
            val operator = manager.simOperator
            if (operator.isNullOrEmpty()) {
                return "None"
            }
            if (operator == "46000" || operator == "46002" || operator == "46004" || operator == "46007" || operator == "46008") {
                networkType = "Mobile"
            } else if (operator == "46001" || operator == "46006" || operator == "46009") {
                networkType = "Unicom"
            } else if (operator == "46003" || operator == "46005" || operator == "460011") {
                networkType = "Telecom"
            } else if (operator == "46020") {
                networkType = "Tietong"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return networkType
    }

    /**
     * Reads "code" as a string and converts it with toInt, so both 200 and "200" give 200. A
     * missing field, a non-object body or malformed JSON gives null, but a non-numeric string
     * throws NumberFormatException.
     */
    fun parseResponseCode(body: String?): Int? {
        var responseCode: Int? = null
        try {
            responseCode = JsonParser().parse(body).asJsonObject.get("code")?.asString?.toInt()

        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
        return responseCode
    }

    fun getErrorMessage(code: Int, body: String?): String {
        // Starts from the raw body, or a fixed fallback when body is null; the listed HTTP codes
        // override it with fixed texts.
        var errorMsg: String = body ?: "未知异常"
        when (code) {
            503 -> {
                errorMsg = "服务器忙，请稍后重试"
            }
            401, 500 -> {
                errorMsg = "Something went wrong. Please try again later."
            }
            403 -> {
                errorMsg = "请求被拒绝或找不到文件"
            }
            404 -> {
                errorMsg = "Something went wrong. Please try again later."
            }
            502 -> {
                errorMsg = "网关请求失败，请稍后重试"
            }
            504 -> {
                errorMsg = "网关请求超时，请稍后重试"
            }
            else -> {
                // For any other code, a JSON "message" string replaces the body: code 400 with
                // {"message":"bad"} gives "bad". If parsing fails, the raw body is kept.
                try {
                    JsonParser().parse(body).asJsonObject.get("message")?.asString?.let {
                        errorMsg = it
                    }
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                } catch (e: ClassCastException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    // ignore
                }
            }
        }
        return errorMsg
    }

    /**
     * Default retry factory, shaped as an RxJava retryWhen handler; tag is not read here.
     * Non-exponential mode waits retryDelayMillis before each retry.
     */
    var retryHandler: (tag: String, retryDelayMillis: Int, maxRetries: Int, exponential: Boolean) ->
    Function<Observable<Throwable>, Observable<*>> = { tag: String, retryDelayMillis: Int, maxRetries: Int, exponential: Boolean ->
        Function<Observable<Throwable>, Observable<*>> {
                // Pairs each error with a counter from 1 to maxRetries + 1; the error paired with
                // maxRetries + 1 is rethrown, so the stream fails with it after maxRetries retries.
                // Exponential delays are 2^i ms plus 0 to 99 ms of random jitter, so i = 3 waits 8
                // to 107 ms.
                attempts -> attempts.zipWith(
                Observable.range(1, maxRetries + 1),
                BiFunction<Throwable, Int, Int> { err, i -> if (i > maxRetries) throw err else i }).flatMap { ir ->
                    Observable.timer(if (exponential) 2.0.pow(ir).toLong() + Random().nextInt(100) else retryDelayMillis.toLong(),
                            TimeUnit.MILLISECONDS)
                }
        }
    }

}
