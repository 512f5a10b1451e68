/*
 * Pager adapter that builds a fresh PageView for each screen in the player's stage data. Each page
 * is bound to screens[position] and removed again in destroyItem. The subtitle flag is passed
 * unchanged to every page.
 */
package com.ximalaya.ting.kid.picturebook.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.ximalaya.ting.android.interactiveplayerengine.StageApi
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.bookview.BookAdapter
import com.ximalaya.ting.kid.picturebook.widget.PageView

internal class PictureBookPagerAdapter(
        private val context: Context,
        private val interactivePlayer: StageApi,
        private val subtitlesEnabled: Boolean
) : BookAdapter() {

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        // The count comes from screenCnt, but instantiateItem indexes the screens list. The two
        // must agree, or a position past the end of the list throws.
        return interactivePlayer.stageData.screenCnt
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val pageView = PageView(context, interactivePlayer, subtitlesEnabled)
        Logger2.log("PageView", "init: $position")
        val screen = interactivePlayer.stageData.screens[position]
        pageView.bindScreen(screen)
        return pageView
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // The object returned by instantiateItem is the PageView itself, so comparing for equality
        // identifies the page.
        return view == obj
    }
}
