/*
 * Clickable text span that hands each click, with the clicked widget, to the listener given at
 * construction.
 */
package com.ximalaya.ting.kid.widget

import android.text.style.ClickableSpan
import android.view.View

class ListenerClickableSpan(private val onClickListener: View.OnClickListener) : ClickableSpan() {

    override fun onClick(widget: View) {
        onClickListener.onClick(widget)
    }
}
