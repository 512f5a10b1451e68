/*
 * Shows a tappable tip with the cover of one punch item. Items arrive from a
 * ConditionPunchObserverTask. The view picks the first item that passes itemFilter, or, with no
 * filter set, the first whose albumType is not 3. While pageVisibility is false it shows nothing.
 * Each change to the item list, the filter or the page visibility reruns that choice, and a tap
 * opens a web page for the chosen item.
 */
package com.ximalaya.ting.kid.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.ximalaya.ting.kid.ScreenUtils
import com.ximalaya.ting.kid.baseutils.ContextUtils
import com.ximalaya.ting.kid.baseutils.glide.GlideRequestFactory
import com.ximalaya.ting.kid.domain.model.userdata.PunchInfo
import com.ximalaya.ting.kid.domain.rx.task.punch.ConditionPunchObserverTask
import com.ximalaya.ting.kid.service.ImageUrlProcessor
import com.ximalaya.ting.kid.util.Navigator
import com.miroria.pad.tingkid.R

class PunchTipsView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private val punchInfoItems: MutableList<PunchInfo> = ArrayList()
    var itemFilter: PunchTipsFilter? = null
        set(value) {
            field = value
            refreshVisibility()
        }
    private lateinit var conditionObservable: ConditionPunchObserverTask
    /**
     * Unlike itemFilter, setting the same value again does not trigger a refresh.
     */
    var pageVisibility = false
        set(value) {
            if (value == field) {
                return
            }
            field = value
            refreshVisibility()
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_punch_tips, this)
        setBackgroundResource(R.drawable.bg_punch_tips)
        orientation = VERTICAL
        setPadding(ScreenUtils.dpToPx(context, 10f), ScreenUtils.dpToPx(context, 6f),
                ScreenUtils.dpToPx(context, 10f), ScreenUtils.dpToPx(context, 6f))
        setOnClickListener { onTipsClicked(it) }
    }

    private fun onTipsClicked(view: View) {
        getValidItem()?.let {
            // An albumType of 3 reaches the else branch only when an itemFilter accepts it, since
            // the default choice skips that type.
            if (it.albumType != 3) {
                Navigator.openPunchWebPage(it.entryId)
            } else {
                Navigator.openCoursePunchWebPage(it.entryId)
            }
        }
    }

    fun setObserveConditionReachedPunchInfoItems(handle: ConditionPunchObserverTask) {
        conditionObservable = handle.also {
            // The error callback is empty, so a failure leaves the current items and visibility as
            // they were.
            it.execute({ list -> onItemsReceived(list) }, {})
        }
    }

    private fun updateItems(list: List<PunchInfo>) {
        punchInfoItems.clear()
        punchInfoItems.addAll(list)
        refreshVisibility()
    }

    private fun onItemsReceived(list: List<PunchInfo>) {
        updateItems(list)
    }

    private fun refreshVisibility() {
        // Starting from INVISIBLE rather than GONE keeps the view's space in the layout. The view
        // switches to VISIBLE and reloads the cover only when an item is found.
        visibility = INVISIBLE
        getValidItem()?.let {
            visibility = VISIBLE
            val request = GlideRequestFactory.withContext(ContextUtils.fromView(this))
                    .load(ImageUrlProcessor.getInstance().resizeImageUrl(it.coverPath, 0.35f))
            request.placeholderResId(R.drawable.bg_place_holder)
            request.into(findViewById<RoundCornerImageView>(R.id.imgCover))
        }
    }

    private fun getValidItem(): PunchInfo? {
        if (!pageVisibility) {
            return null
        }
        val filter = itemFilter
        return punchInfoItems.find {
            if (filter == null) {
                it.albumType != 3
            } else {
                filter.filter(it)
            }
        }
    }

    interface PunchTipsController {

        fun isPunchTipsEnabled(): Boolean

        fun getPunchTipsMarginRight(): Int

        fun getPunchTipsMarginBottom(): Int
    }

    interface PunchTipsContainer {

        fun setPunchInfoFilter(filter: PunchTipsFilter)

        fun setPunchInfoVisibility(isVisible: Boolean)

        fun setPunchTipsLocation(marginRight: Int, marginBottom: Int)
    }

    interface PunchTipsFilter {

        fun filter(item: PunchInfo): Boolean
    }
}
