/*
 * Base for ORT dynamic-page views. It holds the child record that subclasses check for VIP status,
 * and it builds the ItemDetail click models that subclasses pass to notifyItemClick. Listener
 * setup is left empty.
 */
package com.ximalaya.ting.kid.ort.adapter.view

import android.content.Context
import com.jaltalor.platform.dynamicpage.model.ItemDetail
import com.jaltalor.platform.dynamicpage.view.BaseView
import com.jaltalor.platform.http.bean.ort.ORTChildResult

abstract class ORTBaseView(context: Context) : BaseView(context) {
    val TAG: String = "ORTBaseView"
    var mORTChild: ORTChildResult.ORTChild? = null
    override fun initListeners() {}

    /**
     * type defaults to 37; the pre-sale clicks in the subclasses pass 7 instead.
     */
    fun buildClickModel(title: String?, type: Int = 37): ItemDetail {
        val detail = ItemDetail()
        detail.type = type
        detail.title = title
        return detail
    }
}
