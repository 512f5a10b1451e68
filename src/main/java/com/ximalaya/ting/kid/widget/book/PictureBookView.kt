/*
 * Inflates the view_picture_book layout into this RelativeLayout on construction; the one-argument
 * constructor delegates, so code and XML creation build the same children.
 */
package com.ximalaya.ting.kid.widget.book

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.miroria.pad.tingkid.R

class PictureBookView : RelativeLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_picture_book, this)
    }

}
