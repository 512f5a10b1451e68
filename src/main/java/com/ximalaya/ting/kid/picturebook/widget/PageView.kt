/*
 * Page widget that asks the stage player to load one screen and switches between its loading,
 * error and content groups. bindScreen shows the loading group, stores the screen and starts
 * loadScreen with a shared listener. onReady shows the content, loads the resolved picture file
 * with Glide, and fills in the subtitles from the TEXT element when they are enabled. onError
 * shows the error group instead. Both callbacks ignore any screen whose index differs from the one
 * currently bound, so late results from an earlier binding are dropped.
 */
package com.ximalaya.ting.kid.picturebook.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.bumptech.glide.Glide
import com.ximalaya.ting.android.interactiveplayerengine.ScreenLoadListener
import com.ximalaya.ting.android.interactiveplayerengine.StageApi
import com.ximalaya.ting.android.interactiveplayerengine.model.Element
import com.ximalaya.ting.android.interactiveplayerengine.model.Screen
import com.ximalaya.ting.kid.baseutils.ContextUtils
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.picturebook.R
import kotlinx.android.synthetic.main.item_picture_book.view.*

import java.io.File

private const val TAG = "PageViewTAG"

internal class PageView(
        context: Context,
        private val interactivePlayer: StageApi,
        private val subtitlesEnabled: Boolean
) : FrameLayout(context) {
    private lateinit var screen: Screen

    private val listener: ScreenLoadListener = object : ScreenLoadListener {
        override fun onReady(screen: Screen) {
            if (this@PageView.screen.screenIndex != screen.screenIndex) {
                return
            }
            Logger2.log(TAG, "success: $screen")
            grpContent.visibility = View.VISIBLE
            grp_loading.visibility = View.INVISIBLE
            // When no PICTURE element exists, the content group still becomes visible. Neither the
            // image nor the subtitle group's visibility is touched, so the subtitles keep their
            // earlier state.
            findPictureElement(screen)?.let {
                // When resolveUrl returns null, no image is loaded, but the subtitles are still
                // updated below.
                interactivePlayer.resolveUrl(it.url)?.let {
                    Glide.with(ContextUtils.getContextOfView(image)).load(File(it)).into(image)
                }
                Logger2.log(TAG, "success: ${screen.screenIndex}, $width,  $height")
                val textElement = findTextElement(screen)
                if (textElement != null && subtitlesEnabled) {
                    txtSubtitles.text = textElement.chineseText
                    grpSubtitles.visibility = View.VISIBLE
                } else {
                    grpSubtitles.visibility = View.INVISIBLE
                }
            }

        }

        override fun onError(screen: Screen, error: String?) {
            if (this@PageView.screen.screenIndex != screen.screenIndex) {
                return
            }
            grp_loading.visibility = View.INVISIBLE
            grp_error.visibility = View.VISIBLE
            grpContent.visibility = View.INVISIBLE
        }
    }

    private fun findElement(screen: Screen, name: String): Element? {
        // Upper-casing the type and comparing it to upper-case names makes the match
        // case-insensitive. The result is the first match, or null when none exists.
        return screen.elements.find { element -> element.type.toUpperCase() == name }
    }

    private fun findPictureElement(screen: Screen): Element? {
        return findElement(screen, "PICTURE")
    }

    private fun findTextElement(screen: Screen): Element? {
        return findElement(screen, "TEXT")
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.item_picture_book, this)
        grp_error.setOnClickListener({
            // The guard lets a tap that comes before any bindScreen call do nothing, rather than
            // reading an uninitialized lateinit property.
            if (this::screen.isInitialized) {
                retry()
            }
        })
    }

    fun bindScreen(screen: Screen) {
        grp_loading.visibility = View.VISIBLE
        grp_error.visibility = View.INVISIBLE
        grpContent.visibility = View.INVISIBLE
        // The screen is assigned before loadScreen, so the listener's index check always finds it
        // initialized.
        this.screen = screen
        Logger2.log(TAG, "bindScreen: $screen")
        interactivePlayer.loadScreen(screen.screenIndex, listener)
    }

    fun isErrorShown(): Boolean {
        return grp_error.visibility == View.VISIBLE
    }

    fun retry() {
        if (this::screen.isInitialized) {
            bindScreen(screen)
        }
    }

    /**
     * Only the error group is shown here; the loading and content groups keep their current
     * visibility.
     */
    fun showError() {
        grp_error.visibility = View.VISIBLE
    }

    /**
     * This replaces the text but leaves grpSubtitles' visibility alone. The next onReady
     * overwrites the text again.
     */
    fun setSubtitles(subtitles: String) {
        txtSubtitles.text = subtitles
    }
}
