/*
 * Shows a setting icon next to a level bar, which is the second layer of the progress image's
 * layer drawable, clipped by the given value. The inflated layout must give progressBar a
 * LayerDrawable with a ClipDrawable at index 1, or the casts in init throw.
 */
package com.ximalaya.ting.kid.widget.play

import android.content.Context
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import com.miroria.pad.tingkid.R

class VideoSettingValueView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    private val imageView: ImageView
    private val progressBar: ImageView
    private var progressDrawable: ClipDrawable

    init {
        LayoutInflater.from(context)
            .inflate(
                R.layout.view_video_view_setting_value,
                this
            )
        imageView = findViewById(R.id.image)
        progressBar = findViewById(R.id.progressBar)
        val drawable: LayerDrawable =
            progressBar.drawable as LayerDrawable
        progressDrawable = drawable.getDrawable(1) as ClipDrawable
        setBackgroundResource(R.drawable.bg_video_view_value_view)
    }

    fun setImage(resId: Int) {
        imageView.setImageResource(resId)
    }

    fun setValue(value: Int) {
        // ClipDrawable levels run from 0 to 10000, so value acts as a percent: 50 gives level 5000
        // and shows half the bar.
        progressDrawable.level = value * 100
    }

}
