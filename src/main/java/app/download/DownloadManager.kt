/*
 * Singleton that holds the shared OkHttpClient, cache directory path and debug-log switch for
 * downloads, and builds tasks. init must run first: until then client and cacheDir stay null.
 * createTask wraps the caller's scope, URL, file and listener in a CoroutineDownloadTask and
 * registers it with DownloadTaskRegistry before returning it.
 */
package app.download

import android.content.Context
import android.util.Log
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient

object DownloadManager {

    private var logEnabled = false

    /**
     * Built only on first access, which also writes a debug log line.
     */
    private val queue: DownloadDispatcher by lazy {
        log("queue create")
        DownloadDispatcher()
    }

    /**
     * Null until init; holds either the caller's client or a default one from createClient.
     */
    var client: OkHttpClient? = null
        private set

    /**
     * Absolute path of the context's cache directory, null until init runs.
     */
    var cacheDir: String? = null
        private set

    private fun createClient(): OkHttpClient {
        // 1. 读超时（readTimeout）：指的是连接建立后，客户端等待服务器传输数据的时间。超时就会报错。
        // 1. 写超时（writeTimeout）：指的是客户端向服务器写出数据的等待时间。超时就会报错。
        // 1. 连接超时（connectTimeout）：指定的是从客户端发起连接到连接服务器的最大等待时间。
        // 构建一个新的 OkHttpClient 实例，配置了超时参数

        return OkHttpClient()
            .newBuilder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .build()
    }

    fun init(
        context: Context,
        client: OkHttpClient? = null,
        isDebug: Boolean = false,
    ) {
        cacheDir = context.cacheDir.absolutePath
        this.logEnabled = isDebug
        // 未传入 client 时使用默认配置创建
        this.client = client
        // A missing client falls back to 15 s connect and 120 s read and write timeouts.
        if (this.client == null) {
            this.client = createClient()
        }
        log("QDownload init_ok")
    }

    /**
     * Logs under tag "QDownload-" only after init with isDebug true; a null message prints as
     * "null".
     */
    fun log(msg: String?) {
        if (logEnabled)
            Log.d("QDownload-", msg.toString())
    }


    fun createTask(
        scope: CoroutineScope,
        url: String,
        outputFile: File,
        callback: DownloadListener
    ): CoroutineDownloadTask {
        val task = CoroutineDownloadTask(
            scope = scope,
            filePath = url,
            targetFile = outputFile,
            listener = callback
        )
        DownloadTaskRegistry.register(task)
        return task
    }
}
