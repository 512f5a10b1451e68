/*
 * Callbacks for a download's lifecycle: start, the HTTP response, progress, the saved file, or a
 * failure.
 */
package app.download

import java.io.File
import okhttp3.Response

interface DownloadListener {
    fun start()
    fun onComplete(savedFile: File)
    fun onResponse(response: Response)
    fun onProgress(progress: DownloadProgress)
    fun onFailure(throwable: Throwable)
}
