/*
 * Holds process-wide references that init sets, and uses them to open the cocos engine activity
 * from deep-link URIs under the great_eng path. The URI builders and getters share one query
 * scheme of sceneName, type, level and bookId. enterCocosActivity passes every query parameter of
 * its URI to the engine as JSON. init must run before enterCocosActivity, because that method
 * reads webServiceEnv.
 */
package com.ximalaya.ting.kid.ort

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.net.Uri
import com.albera.xmdisney.module.XMCocosBridgeActivity
import com.albera.xmdisney.module.XMCocosNetworkImpl
import com.albera.xmdisney.module.view.LoadingView
import com.ximalaya.ting.android.xmccmanager.XMCCManager
import com.ximalaya.ting.kid.baseutils.ProcessUtils
import com.ximalaya.ting.kid.data.web.env.WebServiceEnv
import com.ximalaya.ting.kid.domain.service.ServiceLocator
import com.ximalaya.ting.kid.playerservice.PlayerHandle
import com.ximalaya.ting.kid.playerservice.PlayerHelper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object OrtRouter {

    /**
     * Two-thread pool that is handed out through getExecutor; nothing in this object submits work
     * to it itself.
     */
    private val executor = Executors.newFixedThreadPool(2)
    lateinit var webServiceEnv: WebServiceEnv
    lateinit var appContext: Context
    lateinit var serviceManager: ServiceLocator

    @JvmStatic
    fun getExecutor(): ExecutorService {
        return executor
    }

    fun init(
        context: Context,
        serviceManager: ServiceLocator,
        webServiceEnv: WebServiceEnv
    ) {
        // Stores the application context, not the caller's context, so this singleton never keeps
        // a passed-in activity.
        this.appContext = context.applicationContext
        this.serviceManager = serviceManager
        this.webServiceEnv = webServiceEnv
        ORTPayNotifyHelper.init(context)
        // Only the cocos engine process sets up the audio player
        if ((context.packageName + ":xmccengine").equals(
                ProcessUtils.getCurrentProcessName(context),
                ignoreCase = true
            )
        ) {
            XMCocosBridgeActivity.initAudioPlayer()
        }
    }

    /**
     * Checks only the path and sceneName, not the scheme or host, so any URI with path /great_eng
     * and sceneName=bookMenu matches.
     */
    fun isBookMenuUri(uri: Uri): Boolean {
        return "/great_eng" == uri.path
                && "bookMenu" == uri.getQueryParameter("sceneName")
    }

    fun getBookMenuUri(type: Int, bookId: Int): Uri {
        // The level is fixed at 0; for example, type 2 with bookId 15 gives
        // ...sceneName=bookMenu&type=2&level=0&bookId=15.
        return buildBookMenuUri(type, 0, bookId)
    }

    fun buildPersonalCenterUri(): Uri {
        return Uri.parse("itingkid://wireless/great_eng?sceneName=personalCenterNew")
    }

    fun buildBookrackUri(type: Int, level: Int): Uri {
        return Uri.parse(
            "itingkid://wireless/great_eng?sceneName=bookrack&type=%s&level=%s".format(type, level)
        )
    }

    /**
     * Built again on every read, giving ...sceneName=bookrack&type=1&level=1.
     */
    val defaultBookrackUri: Uri get() {
        return buildBookrackUri(1, 1)
    }

    fun buildBookMenuUri(type: Int, level: Int, bookId: Int): Uri {
        return Uri.parse(
            "itingkid://wireless/great_eng?sceneName=bookMenu&type=%s&level=%s&bookId=%s".format(
                type,
                level,
                bookId
            )
        )
    }

    fun getBookId(uri: Uri): String? {
        // Returns the raw query string, or null when the parameter is absent; parsing it is left
        // to the caller.
        return uri.getQueryParameter("bookId")
    }

    fun getType(uri: Uri): String? {
        return uri.getQueryParameter("type")
    }

    fun getLevel(uri: Uri): String? {
        return uri.getQueryParameter("level")
    }

    fun enterCocosActivity(activity: Activity, uri: Uri?) {
        try {
            val manager = XMCCManager.getInstance()
            // Every query parameter reaches the engine as one JSON string, or as null when the URI
            // is null or cannot be read.
            manager.init(
                XMCocosNetworkImpl::class.qualifiedName,
                LoadingView::class.qualifiedName,
                webServiceEnv.clientInfo.deviceId,
                queryParamsToJson(uri)
            )
            manager.setAutoHideLoading(false)
            manager.setHotUpdateEnable(true)
            manager.setDefaultOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
            // Falls back to cocoskidcpb when the URI is null or has no bundleName parameter.
            manager.setBundleName(queryBundleName(uri) ?: "cocoskidcpb")
            manager.enter(activity)
            // Each call adds one more listener, which pauses playback through the handle it
            // receives.
            PlayerHelper.getInstance().addListener { handle -> pausePlayer(handle) }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun pausePlayer(handle: PlayerHandle) {
        handle.pause()
    }

    private fun queryParamsToJson(uri: Uri?): String? {
        if (uri == null) {
            return null
        }
        return try {
            // LinkedHashMap keeps the URI's parameter order in the JSON. A repeated name keeps
            // only its first value, because getQueryParameter returns the first value.
            val params: MutableMap<String, String> = LinkedHashMap()
            uri.queryParameterNames?.forEach {
                params[it] = uri.getQueryParameter(it)
            } ?: return null
            XMCocosBridgeActivity.GSON.toJson(params)
        } catch (ignored: Throwable) {
            null
        }
    }

    private fun queryBundleName(uri: Uri?): String? {
        // runCatching turns any exception from the lookup into null.
        return uri?.runCatching {
            getQueryParameter("bundleName")
        }?.getOrNull()
    }
}
