/*
 * Serves as the base for a download job: it tracks its TaskState and relays lifecycle events to an
 * optional listener. start, notifyProgress, notifySucceed and notifyFailed log, set the state and
 * then call the listener on the main dispatcher, so they must run inside a coroutine. onResponse
 * instead calls the listener on the caller's thread. The header helpers read the validators and
 * range support that a cache or resume check needs.
 */
package app.download

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Response

abstract class DownloadTask(private val listener: DownloadListener?) {

    class DownloadException(message: String) : Throwable(message)

    /**
     * progress holds the latest percent, and maxProgress holds the highest percent already
     * forwarded.
     */
    private var progress = 0.0
    private var maxProgress = 0.0
    var state: TaskState = TaskState.Waiting

    suspend fun notifySucceed(file: File) {
        DownloadManager.log("下载成功" + file.absoluteFile)
        state = TaskState.Succeed
        listener?.let { listener ->
            withContext(Dispatchers.Main) {
                listener.onComplete(file)
            }
        }
    }

    suspend fun notifyFailed(throwable: Throwable) {
        DownloadManager.log("下载失败" + throwable.message)
        state = TaskState.Failed
        listener?.let { listener ->
            withContext(Dispatchers.Main) {
                listener.onFailure(throwable)
            }
        }
    }

    suspend fun notifyProgress(progressBean: DownloadProgress) {
        DownloadManager.log("进度" + progressBean.percent())
        state = TaskState.Downloading
        val newProgress = progressBean.percent()
        progress = newProgress
        // Only forward progress to the listener when it moves forward
        if (newProgress > maxProgress) {
            maxProgress = newProgress
            listener?.let { listener ->
                withContext(Dispatchers.Main) {
                    listener.onProgress(progressBean)
                }
            }
        }
    }

    fun onResponse(response: Response) {
        DownloadManager.log("请求成功")
        listener?.onResponse(response)
    }

    suspend fun start() {
        DownloadManager.log("开始下载")
        state = TaskState.Started
        listener?.let { listener ->
            withContext(Dispatchers.Main) {
                listener.start()
            }
        }
    }

    fun getEtag(response: Response): String? {
        // An empty Etag value falls through to the second lookup, so the result can still be empty
        // or null.
        return response.header("Etag")?.takeIf { it.isNotEmpty() }
            ?: response.header("etag")
    }

    fun getLastModified(response: Response): String? {
        return response.header("Last-Modified")?.takeIf { it.isNotEmpty() }
            ?: response.header("last-modified")
    }

    fun supportsRanges(response: Response): Boolean {
        // Returns true only for "bytes", ignoring case. A missing header or a value such as "none"
        // gives false.
        return response.header("Accept-Ranges")
            ?.equals("bytes", ignoreCase = true) == true
    }
}
