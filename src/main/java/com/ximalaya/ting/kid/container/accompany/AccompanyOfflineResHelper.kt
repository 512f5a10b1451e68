/*
 * Serves H5 offline resources to the web view from a cache of downloaded packages. init sets up
 * the download and offline-cache managers. When a shared-preferences switch reads "1", it enables
 * the cache, asks it to refresh its config and marks a download as in progress.
 * requestOfflineConfig and downloadPackage report through a Result callback. A finished download
 * rebuilds the in-memory file map, and loadOfflineResource answers web requests from that map.
 */
package com.ximalaya.ting.kid.container.accompany

import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.talreto.common.android.lib.util.LogUtil
import com.talreto.common.android.lib.util.doOnError
import com.talreto.common.android.lib.util.doOnNext
import com.galtefen.android.selberen.bean.CacheFile
import com.galtefen.android.selberen.bean.ConfigFail
import com.galtefen.android.selberen.bean.ConfigOk
import com.galtefen.android.selberen.bean.DownloadFail
import com.galtefen.android.selberen.bean.DownloadOk
import com.galtefen.android.selberen.bean.Result
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil
import com.ximalaya.ting.kid.TingApplication
import com.ximalaya.ting.kid.service.flow.FlowApi
import com.ximalaya.ting.kid.util.DeviceUtil
import app.download.DownloadListenerAdapter
import app.download.DownloadManager
import app.download.DownloadProgress
import selberen.cache.OfflineCacheManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.launchIn
import java.io.File
import java.io.FileInputStream

object AccompanyOfflineResHelper {

    /**
     * Listener for each package download. It forwards the outcome to the caller's callback and
     * clears the shared downloading flag on both failure and completion, while progress is only
     * logged.
     */
    class DownloadCallback(private val url: String, private val result: (Result) -> Unit) : DownloadListenerAdapter() {
        override fun onFailure(throwable: Throwable) {
            super.onFailure(throwable)
            LogUtil.debug("AccompanyOfflineResHelper", "下载失败$url")
            result(DownloadFail(throwable))
            setDownloading(false)
        }

        override fun onComplete(file: File) {
            super.onComplete(file)
            LogUtil.debug("AccompanyOfflineResHelper", "下载success:${file.absolutePath}")
            result(DownloadOk(file))
            // The file map is rebuilt only on success, so lookups keep using the previous map
            // until a download completes.
            refreshCache()
            setDownloading(false)
        }

        override fun onProgress(progress: DownloadProgress) {
            super.onProgress(progress)
            LogUtil.debug("AccompanyOfflineResHelper",
                "离线包下载进度 progress = ${progress.percent()} total = ${progress.total}")
        }
    }

    /**
     * Cached files keyed by string, built by refreshCache. It stays null until the first refresh
     * and is passed unchanged to findCacheFile.
     */
    private var offlineCache: Map<String, CacheFile>? = null

    /**
     * Set true by enableOffline and cleared by DownloadCallback. While it is true, init returns at
     * once without re-initialising the managers.
     */
    private var downloading: Boolean = false

    @JvmStatic
    fun setDownloading(downloading: Boolean) {
        AccompanyOfflineResHelper.downloading = downloading
    }

    fun init() {
        if (downloading) {
            return
        }
        val applicationContext = TingApplication.getAppContext()

        // 下载
        DownloadManager.init(applicationContext, isDebug = ConstantsOpenSdk.isDebug)

        // OfflineCache
        OfflineCacheManager.init(
            application = applicationContext,
            netAgent = NetImpl(applicationContext),
            isDebug = ConstantsOpenSdk.isDebug
        )

        // 开启离线资源功能
        enableOffline()
    }

    private fun enableOffline() {
        val context = TingApplication.getAppContext()
        // The feature turns on only when the stored string is exactly "1". Any other value leaves
        // the cache disabled and downloading false.
        val enable = SharedPreferencesUtil.getInstance(context).getString("dict_app_h5_offline_enable") == "1"
        if (enable) {
            OfflineCacheManager.setEnable(enable)
            OfflineCacheManager.refreshOfflineConfig()
            downloading = true
        }
    }

    fun refreshCache() {
        offlineCache = OfflineCacheManager.buildFileMap()
    }

    /**
     * Falls back to 0 when the service manager, account service or current account is null, so the
     * request then sends uid "0".
     */
    private fun currentAccountId(): Long {
        val serviceManager = TingApplication.getInstance().serviceManager
        return serviceManager?.accountService?.currentAccount?.id ?: 0L
    }

    fun requestOfflineConfig(result: (Result) -> Unit) {
        val uid = currentAccountId()
        val deviceId = DeviceUtil.getDeviceToken(TingApplication.getAppContext())
        val vipId = "YOUR_APP_ID"

        // Non-null data yields ConfigOk. Null data and request errors both yield ConfigFail, each
        // with its own message.
        FlowApi.fetchSelbeRenConfig(
            vipId, uid.toString(), deviceId
        ).doOnNext {
            val data = it.data
            if (data != null) {
                result(ConfigOk(data))
            } else {
                result(ConfigFail(Throwable("离线配置为空")))
            }
        }.doOnError {
            LogUtil.debug("AccompanyOfflineResHelper", "requestOfflineConfig onError")
            result(ConfigFail(Throwable("接口请求失败")))
        }.launchIn(MainScope()).start()
    }

    // Downloads go through the PCDN mirror host instead of the origin host
    private fun toPcdnUrl(url: String): String {
        // A URL on origin.cdn.example keeps its path but moves to mirror.cdn.example. URLs without
        // that host pass through unchanged.
        return url.replace("origin.cdn.example", "mirror.cdn.example")
    }

    fun downloadPackage(url: String, targetFile: File, result: (Result) -> Unit) {
        val downloadUrl = toPcdnUrl(url)
        // Each call starts a task in a new MainScope. The rewritten URL is also the one the
        // callback logs.
        DownloadManager.createTask(
            scope = MainScope(),
            url = downloadUrl,
            outputFile = targetFile,
            callback = DownloadCallback(downloadUrl, result)
        ).start(true)
    }

    fun loadOfflineResource(url: String?): WebResourceResponse? {
        // Null or blank URLs are never served from cache.
        if (url.isNullOrBlank()) {
            return null
        }
        if (OfflineCacheManager.isEnable()) {
            val file = OfflineCacheManager.findCacheFile(offlineCache, url)
            if (file != null) {
                LogUtil.debug("AccompanyOfflineResHelper",
                    "离线资源匹配成功:$url ${file.fileAbsolutePath}")
                try {
                    // The wildcard CORS header lets pages from any origin read the locally served
                    // file.
                    val headers = mutableMapOf(
                        "Access-Control-Allow-Origin" to "*"
                    )
                    return WebResourceResponse(
                        file.mimeType,
                        "UTF-8",
                        200,
                        "OK",
                        headers,
                        FileInputStream(File(file.fileAbsolutePath))
                    )
                } catch (e: Exception) {
                    // If opening the file fails, for example because it was removed after the map
                    // was built, this returns null so the web view loads the URL normally.
                    e.printStackTrace()
                }
            }
        }
        return null
    }
}
