/*
 * Declares what a picture book playback screen must support: setup calls that hand it an
 * OkHttpClient, a controller, listeners and an interactive player; prepare calls that load content
 * from the player, from a start index or from a start position; and show or hide calls for
 * loading, error, subtitle, data-usage, simple-mode and playing-complete states. The two nested
 * listener interfaces carry simple-mode button actions and picture book changes from the view back
 * to the caller. The interface itself fixes no call order, so implementations define what must
 * happen before start or the prepare calls.
 */
package com.ximalaya.ting.kid.picturebook

import com.ximalaya.ting.android.interactiveplayerengine.StageApi
import com.ximalaya.ting.android.interactiveplayerengine.model.Screen
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.xmplayeradapter.media.PictureBookMedia

import okhttp3.OkHttpClient

interface PictureBookView {

    fun onPictureBookSchedule(pictureBookMedia: PictureBookMedia)

    fun setCollectionEnabled(isEnabled: Boolean)

    fun setCollectionState(isCollected: Boolean)

    fun setController(controller: PictureBookController)

    fun setOnPictureBookChangedListener(listener: OnPictureBookChangedListener)

    fun init(okHttpClient: OkHttpClient)

    fun initTargetPosition(position: Int)

    fun initViewPagerPosition(index: Int)

    fun start()

    fun setCurrentItem(position: Int)

    fun prepareByPlayer()

    fun prepareByIndex(resId: ResId, startIndex: Int)

    /**
     * isStrict defaults to false, so callers that only have a resource and a position can omit it.
     */
    fun prepareByPosition(resId: ResId, startPosition: Int, isStrict: Boolean = false)

    fun reset()

    fun setInteractivePlayer(interactivePlayer: StageApi)

    fun showScreenLoadingView(screen: Screen)

    /**
     * screen is nullable, so an error message can be shown without naming a particular screen.
     */
    fun showScreenErrorView(screen: Screen?, msg: String)

    fun setPlayPauseButtonSelected(isSelected: Boolean)

    fun showBookLoadingErrorView()

    fun showBookLoadingView()

    fun setSubtitleEnabled(enabled: Boolean)

    fun showSubtitles(screenIndex: Int, subtitles: String)

    fun hideBookLoadingView()

    fun showScreenContent(screenIndex: Int)

    fun isPlayingCompleteViewShowing(): Boolean

    fun setPageIndicator(pageNumber: Int, total: Int)

    fun setPageLimit(position: Int)

    fun setSimpleModeEnabled(enabled: Boolean)

    fun setSimpleModeActionListener(listener: SimpleModeActionListener)

    fun showMediaNotOnShelfView()

    fun showDataUsageView()

    fun hideDataUsageView()

    fun hidePictureBookDetail()

    fun showPlayingCompleteView(pictureBookMedia: PictureBookMedia)

    fun hidePlayingCompleteView()

    fun setScreenOn(keepScreenOn: Boolean)

    /**
     * Every callback carries the ResId of the item being acted on, and the toggle callbacks also
     * pass a flag for that toggle.
     */
    interface SimpleModeActionListener {

        fun onToggleCollection(isCollected: Boolean, resId: ResId)

        fun onShareClicked(resId: ResId)

        fun onTogglePlaying(isPlaying: Boolean, resId: ResId)

        fun onToggleMute(isMuted: Boolean, resId: ResId)

        fun onFullscreenClicked(resId: ResId)

    }

    interface OnPictureBookChangedListener {
        fun onPictureBookChanged(pictureBookMedia: PictureBookMedia)
    }
}
