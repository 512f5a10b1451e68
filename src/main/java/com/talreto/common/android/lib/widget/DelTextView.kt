/*
 * Text view that shows its text struck through by adding the strike-through flag to its paint each
 * time it is attached to a window.
 */
package com.talreto.common.android.lib.widget

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class DelTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // draw the text struck through
        paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
    }
}
