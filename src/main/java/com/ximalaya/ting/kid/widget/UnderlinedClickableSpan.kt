/*
 * Clickable span that forwards clicks to the given listener and keeps the default link styling,
 * except that updateDrawState turns the underline off.
 */
package com.ximalaya.ting.kid.widget

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class UnderlinedClickableSpan(private val onClickListener: View.OnClickListener) : ClickableSpan() {

    override fun onClick(widget: View) {
        onClickListener.onClick(widget)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
    }
}
