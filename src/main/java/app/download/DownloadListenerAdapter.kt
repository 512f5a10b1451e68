/*
 * Gives empty bodies to onResponse, onFailure, onComplete, onProgress and start, so a subclass
 * overrides only the events it handles.
 */
package app.download

import java.io.File
import okhttp3.Response

abstract class DownloadListenerAdapter : DownloadListener {
    override fun onResponse(response: Response) = Unit
    override fun onFailure(throwable: Throwable) = Unit
    override fun onComplete(file: File) = Unit
    override fun onProgress(progress: DownloadProgress) = Unit
    override fun start() {}
}
