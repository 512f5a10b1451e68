/*
 * Downloads a URL into a local file on IO coroutines, resuming from the file's current length when
 * resumable mode is on and a cached ETag or Last-Modified exists. start(resumable) stores the flag
 * and launches startWithCoroutine. That method reads the cache and file size, then either runs a
 * full download or probes the server with Range and If-Range to choose between reporting success,
 * a ranged download or a full download. Both download paths stream through writeBodyToDisk, which
 * seeks to an offset and reports progress through one shared DownloadProgress. Calling
 * startWithCoroutine directly, without start(resumable), means non-resumable mode.
 */
package app.download

import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

// 基于协程的下载任务，支持断点续传
class CoroutineDownloadTask(
    private val scope: CoroutineScope,
    private val filePath: String,
    private val targetFile: File,
    listener: DownloadListener
) : DownloadTask(listener) {

    /**
     * Handle of the coroutine launched by start(resumable).
     */
    private var job: Job? = null
    private var resumable: Boolean? = null
    /**
     * Holds validators read from cacheStore at start or written after a full download; null means
     * there is no resumable state.
     */
    private var cacheInfo: CacheInfo? = null
    /**
     * One instance is mutated and passed on for every chunk, so listeners always receive the same
     * object.
     */
    private val downloadProgress = DownloadProgress()
    private val cacheStore = CacheStore(filePath, targetFile)

    /**
     * Skips saving unless the server supports ranges and resumable mode is on; a response with
     * neither ETag nor Last-Modified leaves the cache untouched, since If-Range would have nothing
     * to compare.
     */
    private fun saveCache(response: Response) {
        if (!supportsRanges(response) || !isResumable()) return
        val etag = getEtag(response)
        val lastModified = getLastModified(response)
        if (etag.isNullOrEmpty() && lastModified.isNullOrEmpty()) return
        cacheInfo = CacheInfo(targetFile.absolutePath, etag, lastModified).also {
            DownloadManager.log("save cache:$it")
            cacheStore.writeCache(it)
        }
    }


    fun start(resumable: Boolean) {
        // The flag is set before launching so the coroutine's isResumable sees it.
        this.resumable = resumable
        job = scope.launch(Dispatchers.IO) { startWithCoroutine() }
    }

    suspend fun startWithCoroutine() {
        withContext(Dispatchers.IO) {
            try {
                start()
                // Each request returns null without a client, so the failure is reported here, once.
                if (DownloadManager.client == null) {
                    notifyFailed(DownloadException("download client is not set"))
                    return@withContext
                }
                ensureParentDirs()

                // Stays 0 when not resumable, which sends the code into the full-download branch
                // below.
                var size = 0L
                if (isResumable()) {
                    cacheInfo = cacheStore.readCache()
                    size = if (targetFile.isFile && targetFile.exists()) {
                        // For example, a 4000-byte partial file gives size 4000, the offset a
                        // ranged download resumes from.
                        targetFile.length()
                    } else {
                        0L
                    }
                }

                DownloadManager.log("cache:$cacheInfo")
                // 没有缓存按正常下载
                if (cacheInfo == null || size == 0L || !isResumable()) {
                    DownloadManager.log("从头下载")
                    startFullDownload()
                } else {
                    DownloadManager.log("check range download")
                    // 先判断服务器文件是否有新版本
                    val response = requestWithIfRange() ?: return@withContext
                    val body = response.body()
                    // The probe body is never written to disk; it is closed here, and only its
                    // status and declared length are used below.
                    closeQuietly(body)
                    if (!response.isSuccessful || body == null) {
                        notifyFailed(DownloadException("response code not is 2xx"))
                        return@withContext
                    }
                    val remoteSize = body.contentLength()//返回从服务器端返回文件的大小,注意，只返回本次请求增量，单位：Byte
                    // 本地文件的大小等于n，但如过系统中文件的大小已经是n了，那就是下过了，不用下载
                    if (size == remoteSize) {
                        // For example, a 4000-byte local file with a declared length of 4000 ends
                        // here without another request.
                        DownloadManager.log("已经下载过")
                        notifySucceed(targetFile)
                        return@withContext
                    } else if (response.code() == 206 && size <= remoteSize) {
                        // 保存的偏移量（缓存）小于等于文件大小（未下载完）说明没下完
                        DownloadManager.log("断点下载，start:$size")
                        // For example, a 206 declaring 10000 with local size 4000 requests
                        // bytes=4000- and writes from offset 4000.
                        startRangedDownload(size)
                    } else {
                        DownloadManager.log("从头下载")
                        // A 200, meaning the validator no longer matched, or a local file longer
                        // than the remote one, restarts from zero.
                        startFullDownload()
                    }
                }

            } catch (ex: Exception) {
                // Exceptions from requests or disk writes are reported through notifyFailed
                // instead of escaping the coroutine.
                ex.printStackTrace()
                notifyFailed(ex)
            }
        }
    }

    private suspend fun startFullDownload() {
        withContext(Dispatchers.IO) {
            // A null response means no client; startWithCoroutine has already reported that.
            val response = requestFromStart() ?: return@withContext
            onResponse(response)
            // Validators are saved before the body is written, so an interrupted write leaves a
            // cache entry that lets the next resumable run continue from the partial file's
            // length.
            saveCache(response)
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                closeQuietly(body)
                notifyFailed(DownloadException("response code not is 2xx"))
                return@withContext
            }
            // 先删除已有的文件，再重新写入
            if (targetFile.exists() && targetFile.length() > 0) {
                // writeBodyToDisk never truncates, so without this delete a shorter new body would
                // leave stale trailing bytes.
                targetFile.delete()
            }
            writeBodyToDisk(body, targetFile, 0)
            notifySucceed(targetFile)
        }
    }

    private suspend fun startRangedDownload(offset: Long) {
        withContext(Dispatchers.IO) {
            val response = requestFromOffset(offset) ?: return@withContext
            onResponse(response)
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                closeQuietly(body)
                notifyFailed(DownloadException("response code not is 2xx"))
                return@withContext
            }
            // Anything other than 206 carries the whole file, so it is written from the start.
            val start = if (response.code() == 206) offset else 0L
            // Deleted for the same reason as in a full download: a restart at zero must not keep
            // old trailing bytes.
            if (start == 0L) targetFile.delete()
            writeBodyToDisk(body, targetFile, start)
            notifySucceed(targetFile)
        }
    }


    /**
     * Creates parent directories only when the target is absent; failures are printed and ignored,
     * so a later write fails on its own.
     */
    private fun ensureParentDirs() {
        try {
            if (!targetFile.exists()) {
                targetFile.parentFile?.mkdirs()
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

    /**
     * A null value, before start(resumable) runs, counts as not resumable.
     */
    private fun isResumable(): Boolean {
        return resumable == true
    }

    /**
     * Exceptions from close are swallowed so cleanup cannot replace the failure being reported.
     */
    private fun closeQuietly(body: ResponseBody?) {
        try {
            body?.close()
        } catch (e: Throwable) {
        }
    }


    private fun requestWithIfRange(): Response? {
        // 优先用etag
        val ifRange = cacheInfo?.etag.takeIf { !it.isNullOrEmpty() } ?: cacheInfo?.lastModified
        // With no client configured this returns null; startWithCoroutine has reported that.
        val client = DownloadManager.client ?: return null
        // 使用Range 和 If-Range，服务器会判断服务器是相关的文件否更新。 1.如果没更新，就只返回指定范围的内容，2.如果更新了，返回还中内容
        val request = Request.Builder()
            .url(filePath)
            .addHeader("If-Range", ifRange ?: "")
            .addHeader("Range", "bytes=0-")
            .get()
            .build()
        return client.newCall(request).execute()
    }


    fun requestFromStart(): Response? {
        val client = DownloadManager.client ?: return null
        val request = Request.Builder().url(filePath).get().build()
        return client.newCall(request).execute()
    }


    fun requestFromOffset(offset: Long): Response? {
        val client = DownloadManager.client ?: return null
        // For example, offset 4000 sends Range: bytes=4000-.
        val request = Request.Builder()
            .url(filePath)
            .addHeader("Range", "bytes=" + offset + "-")
            .get()
            .build()
        return client.newCall(request).execute()
    }

    /**
     * Copies the body in 8192-byte chunks from offset onward; total is the body length plus
     * offset, so offset 4000 with a 6000-byte body reports 4000 up to 10000 of 10000.
     */
    suspend fun writeBodyToDisk(
        body: ResponseBody,
        file: File,
        offset: Long
    ) = withContext(Dispatchers.IO) {
        var currentSize = offset
        val contentLength = body.contentLength()
        val input = body.byteStream()
        downloadProgress.total = contentLength + offset
        input.use {
            RandomAccessFile(file, "rw").use { fileOutput ->
                fileOutput.seek(offset)
                val buff = ByteArray(8192)
                var len: Int
                while (input.read(buff).also { len = it } != -1) {
                    fileOutput.write(buff, 0, len)
                    currentSize += len
                    downloadProgress.apply { downloaded = currentSize }
                    // Progress is reported after each chunk, on the IO dispatcher.
                    notifyProgress(downloadProgress)
                }
            }
        }
    }


}
