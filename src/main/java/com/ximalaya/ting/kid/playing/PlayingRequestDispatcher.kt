/*
 * Routes a playing request either straight into the shared player or to a screen chosen by the
 * request's resource type. register must run first, because it subscribes PlayingStarter to
 * PlayerHelper so the handle can arrive, and it fills the type-to-class map. Until a handle is
 * set, every dispatch returns null. The handle and the map live in this singleton and are shared
 * by all callers.
 */
package com.ximalaya.ting.kid.playing

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.fragment.app.Fragment
import com.ximalaya.ting.kid.fragment.TrackContainerFragment
import com.ximalaya.ting.kid.fragment.picbookcollect.PictureBookPlayingFragment
import com.ximalaya.ting.kid.fragmentui.BaseActivity
import com.ximalaya.ting.kid.playerservice.PlayerHandle
import com.ximalaya.ting.kid.playerservice.PlayerHelper
import com.ximalaya.ting.kid.util.Navigator
import com.ximalaya.ting.kid.xmplayeradapter.media.PictureBookMedia

@SuppressLint("StaticFieldLeak")
object PlayingRequestDispatcher {

    private var playerHandle: PlayerHandle? = null

    /**
     * Keyed by resType. register fills only keys 1 and 6, so a foreground request of any other
     * type finds no entry and dispatch returns null.
     */
    private val activityClasses = mutableMapOf<Int, Class<*>>()

    private val playerHandleListener = PlayingStarter()

    fun getPlayerHandle(): PlayerHandle? {
        return playerHandle
    }

    fun setPlayerHandle(playerHandle: PlayerHandle) {
        PlayingRequestDispatcher.playerHandle = playerHandle
    }

    /**
     * Returns the fragment from Navigator for a foreground request. It returns null when there is
     * no handle, when the request is in the background, or when its type is unmapped; for example,
     * a foreground request with resType 6 targets TrackContainerFragment.
     */
    fun dispatchRequest(activity: BaseActivity, request: PlayingRequest) : Fragment? {
        playerHandle ?: return null
        if (request.isInBackground()) {
            // Background requests only load picture books (res type 1) into the player
            if (request.getResId().resType == 1) {
                playerHandle!!.setSource(PictureBookMedia(PictureBookMedia.Id(request.getResId(), true)), request.getStartPosition())
            }
            // Background requests never lead to a screen, even when resType is not 1 and nothing
            // was loaded.
            return null
        }
        val targetActivityClass = activityClasses[request.getResId().resType] ?: return null
        val intent = Intent(activity, targetActivityClass)
        // The whole request travels as an extra under this key, so the target screen must read the
        // same key.
        intent.putExtra("key.playing_request", request)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        return Navigator.startFragmentIntent(activity, intent)
    }

    fun register(context: Context) {
        val helper = PlayerHelper.getInstance()
        helper.addListener(playerHandleListener)
        activityClasses[1] = PictureBookPlayingFragment::class.java
        activityClasses[6] = TrackContainerFragment::class.java
    }

    private class PlayingStarter : PlayerHelper.OnPlayerHandleCreatedListener {
        /**
         * Replaces any earlier handle, so dispatch always uses the newest handle PlayerHelper
         * reports.
         */
        override fun onPlayerHandleCreated(playerHandle: PlayerHandle) {
            setPlayerHandle(playerHandle)
            Log.w("TingTest", "PlayingRequestDispatcher onPlayerHandleCreated() ${getPlayerHandle()!!}")
        }
    }
}
