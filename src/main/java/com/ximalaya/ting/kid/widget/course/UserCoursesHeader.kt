/*
 * Builds a section header row with a title and an optional "more" link and arrow. The link shows
 * the subtitle text. Tapping it calls onMoreClick on whatever listener is set at that moment, so
 * the listener may be assigned after construction.
 */
package com.ximalaya.ting.kid.widget.course

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ximalaya.ting.kid.R
import com.miroria.pad.tingkid.R as PadR

class UserCoursesHeader : LinearLayout {

    constructor(context: Context) : this(context, null)

    var onUserCoursesHeaderActionListener: OnUserCoursesHeaderActionListener? = null

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(PadR.layout.view_recommend_title, this, true)
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val header = this
        // The listener is read at click time rather than captured, so with a null listener the tap
        // does nothing.
        findViewById<TextView>(R.id.tv_title_more).setOnClickListener {
            val listener = header.onUserCoursesHeaderActionListener
            listener?.onMoreClick()
        }
    }

    var title: String? = null
        set(value) {
            field = value
            findViewById<TextView>(R.id.tv_recommend_title).apply {
                text = value
            }
        }

    var subtitle: String? = null
        set(value) {
            field = value
            // A null or empty subtitle hides both the link and its arrow with GONE; any other text
            // shows both.
            findViewById<TextView>(R.id.tv_title_more).apply {
                text = value
                visibility = if (TextUtils.isEmpty(subtitle)) View.GONE else View.VISIBLE
            }

            findViewById<ImageView>(R.id.img_title_next).apply {
                visibility = if (!TextUtils.isEmpty(subtitle)) View.VISIBLE else View.GONE
            }
        }

    interface OnUserCoursesHeaderActionListener {
        fun onMoreClick()
    }
}
