/*
 * Shows up to two hot-word cover images and reports a tap on either one with its slot number.
 * Callers assign courseHotItem1 and courseHotItem2 and then call refresh. refresh sets each
 * image's visibility, loads the cover resized to half scale through ImageUrlProcessor or shows a
 * default drawable, and attaches the click listeners. The click handlers read the item fields at
 * tap time, so a slot changed without a refresh still reports its new item, and a null slot
 * reports nothing.
 */
package com.ximalaya.ting.kid.widget.course

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader
import com.ximalaya.ting.kid.domain.model.course.CourseHotItem
import com.ximalaya.ting.kid.service.ImageUrlProcessor
import com.ximalaya.ting.kid.widget.RoundCornerImageView
import com.miroria.pad.tingkid.R

class HotWordItemView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : LinearLayout(context, attributeSet) {

    /**
     * Either slot may be null, and refresh then makes that slot's image INVISIBLE.
     */
    var courseHotItem1: CourseHotItem? = null
    var courseHotItem2: CourseHotItem? = null

    /**
     * Receives taps; while it is null, clicks are dropped without effect.
     */
    var onCourseHotWordClickListener: OnCourseHotWordClickListener? = null

    init {
        // attachToRoot is true, so the inflated children sit inside this view and the findViewById
        // calls in refresh can reach imgHotWord1 and imgHotWord2.
        LayoutInflater.from(context).inflate(R.layout.item_course_hotword, this, true)
    }

    /**
     * Reports slot 1 with the item held at tap time; nothing happens if that slot or the listener
     * is null.
     */
    private fun onImage1Click(hotWordItemView: HotWordItemView, view: View) {
        courseHotItem1?.let {
            hotWordItemView.onCourseHotWordClickListener?.onHotWordClick(1, it)
        }
    }

    private fun onImage2Click(hotWordItemView: HotWordItemView, view: View) {
        courseHotItem2?.let {
            hotWordItemView.onCourseHotWordClickListener?.onHotWordClick(2, it)
        }
    }

    /**
     * Nothing is redrawn when the item fields change, so this must be called after assigning them.
     * Each call replaces the previous click listeners.
     */
    fun refresh() {
        if (courseHotItem1 == null) {
            findViewById<RoundCornerImageView>(R.id.imgHotWord1).visibility = View.INVISIBLE
        } else {
            val couHotItem1 = courseHotItem1!!
            findViewById<RoundCornerImageView>(R.id.imgHotWord1).visibility = View.VISIBLE
            // An empty or null coverPath skips the network load and shows the default drawable
            // directly; a load that fails later falls back to the same drawable through error.
            if (TextUtils.isEmpty(couHotItem1.coverPath)) {
                findViewById<RoundCornerImageView>(R.id.imgHotWord1)
                    .setImageResource(R.drawable.pic_default_class_selected)
            } else {
                GlideImageLoader.forView(findViewById<RoundCornerImageView>(R.id.imgHotWord1))
                    .apply {
                        setUrl(
                            ImageUrlProcessor.getInstance()
                                .resizeImageUrl(couHotItem1.coverPath, 0.5f)
                        )
                        error(R.drawable.pic_default_class_selected)
                        into(findViewById<RoundCornerImageView>(R.id.imgHotWord1))
                    }
            }
        }
        findViewById<RoundCornerImageView>(R.id.imgHotWord1)
            .setOnClickListener { onImage1Click(this, it) }

        // Slot 2 repeats the slot 1 steps, differing only in the view id and the reported position
        // 2.
        if (courseHotItem2 == null) {
            findViewById<RoundCornerImageView>(R.id.imgHotWord2).visibility = View.INVISIBLE
        } else {
            val coursePOJO2 = courseHotItem2!!
            findViewById<RoundCornerImageView>(R.id.imgHotWord2).visibility = View.VISIBLE
            if (TextUtils.isEmpty(coursePOJO2.coverPath)) {
                findViewById<RoundCornerImageView>(R.id.imgHotWord2)
                    .setImageResource(R.drawable.pic_default_class_selected)
            } else {
                GlideImageLoader.forView(findViewById<RoundCornerImageView>(R.id.imgHotWord2))
                    .apply {
                        setUrl(
                            ImageUrlProcessor.getInstance()
                                .resizeImageUrl(coursePOJO2.coverPath, 0.5f)
                        )
                        error(R.drawable.pic_default_class_selected)
                        into(findViewById<RoundCornerImageView>(R.id.imgHotWord2))
                    }
            }
        }

        Log.v(
            "HotCourseTAG",
            "HotWordItemView refresh() $courseHotItem2 , path-> ${courseHotItem2?.coverPath}"
        )

        findViewById<RoundCornerImageView>(R.id.imgHotWord2)
            .setOnClickListener { onImage2Click(this, it) }
    }

    /**
     * pos is 1 or 2, as passed by the two click handlers.
     */
    interface OnCourseHotWordClickListener {
        fun onHotWordClick(pos: Int, hotWordItem: CourseHotItem)
    }

}
