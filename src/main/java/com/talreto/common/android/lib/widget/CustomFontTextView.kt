/*
 * Text view that forces one of two shared typefaces. The textStyle attribute from XML, or 0 when
 * no attributes are given, is passed to setTypeface, which picks the light typeface for bold and
 * the regular one otherwise.
 */
package com.talreto.common.android.lib.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.talreto.common.android.lib.LibInitializer

open class CustomFontTextView : AppCompatTextView {

    constructor(context: Context) : super(context) {
        this.initAttrs(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.initAttrs(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        this.initAttrs(context, attrs, defStyleAttr)
    }

    private fun initAttrs(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        this.setCustomFont(attrs)
    }

    private fun setCustomFont(attrs: AttributeSet?) {
        if (attrs != null) {
            // Reads the raw textStyle value, so bold-italic (3) does not equal BOLD and gets the
            // regular typeface.
            val textStyle = attrs.getAttributeIntValue(
                    "http://schemas.android.com/apk/res/android", "textStyle", 0)
            setTypeface(null, textStyle)
        } else {
            setTypeface(null, 0)
        }
    }

    /**
     * The passed typeface is ignored, and only style decides which typeface is used.
     */
    override fun setTypeface(tf: Typeface?, style: Int) {
        if (style == Typeface.BOLD) {
            super.setTypeface(LibInitializer.lightTypeface)
        } else {
            super.setTypeface(LibInitializer.regularTypeface)
        }
    }
}
