package com.ximalaya.ting.kid.huawei.support.bloom.dialog

import android.util.Base64
import android.util.Log
import com.jaltalor.platform.utils.AppContext
import com.ximalaya.ting.kid.huawei.support.bloom.util.zip.ZipUtils
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * Downloads the Bloom voice zip and the floating gif into the app cache directory. Downloads run
 * one at a time on a background thread, and the callbacks are invoked on that thread.
 */
object FileDownUtil {

    private const val TAG = "FileDownUtil"

    private val executor = Executors.newSingleThreadExecutor()

    /**
     * The URL in Base64, used as the stored name of a downloaded voice zip.
     */
    fun encodeUrl(url: String): String {
        return Base64.encodeToString(url.toByteArray(), Base64.NO_WRAP)
    }

    fun getFloatGifDir(): File {
        return File(AppContext.get().cacheDir, "bloom_float_gif")
    }

    private fun getVoiceDir(): File {
        return File(AppContext.get().cacheDir, "bloom_voice")
    }

    /**
     * Downloads the zip and unpacks it into the voice directory. onSuccess runs only after both
     * steps succeed; any failure runs onFail.
     */
    fun downloadVoice(url: String, onSuccess: () -> Unit, onFail: () -> Unit = {}) {
        executor.execute {
            val zipFile = File(getVoiceDir(), "voice.zip")
            if (download(url, zipFile)) {
                try {
                    ZipUtils.unzip(zipFile, getVoiceDir())
                    zipFile.delete()
                    onSuccess()
                } catch (e: Exception) {
                    Log.w(TAG, "unzip voice error $url", e)
                    onFail()
                }
            } else {
                onFail()
            }
        }
    }

    /**
     * Saves the image under getFloatGifDir() with the last path segment of the URL as its name.
     */
    fun downloadFloatImage(url: String, onSuccess: () -> Unit, onFail: () -> Unit = {}) {
        executor.execute {
            val file = File(getFloatGifDir(), url.substring(url.lastIndexOf("/") + 1))
            if (download(url, file)) onSuccess() else onFail()
        }
    }

    /**
     * Writes the body to a "temp_" file next to the target and renames it at the end, so the
     * target only appears once the whole body has been read.
     */
    private fun download(url: String, file: File): Boolean {
        val temp = File(file.parentFile, "temp_" + file.name)
        try {
            file.parentFile?.mkdirs()
            val conn = URL(url).openConnection() as HttpURLConnection
            try {
                conn.connect()
                if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                    Log.w(TAG, "download failed ${conn.responseCode} $url")
                    return false
                }
                conn.inputStream.use { input ->
                    FileOutputStream(temp).use { output -> input.copyTo(output) }
                }
            } finally {
                conn.disconnect()
            }
            if (file.exists()) {
                file.delete()
            }
            return temp.renameTo(file)
        } catch (e: Exception) {
            Log.w(TAG, "download error $url", e)
            temp.delete()
            return false
        }
    }
}
