/*
 * Shows the fixed footer layout; binding only logs the item and marks its action done through the
 * item's satisfyTrigger.
 */
package com.ximalaya.ting.kid.ort.adapter.view

import android.content.Context
import com.jaltalor.platform.ui.base.adapter.ItemBindable
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.ort.R
import com.ximalaya.ting.kid.ort.action.OrtAction

class ORTFooterView(context: Context) :
    ORTBaseView(context), ItemBindable<OrtAction<*>> {

  override fun getLayoutId(): Int {
    return R.layout.view_ort_footer
  }

  override fun findViews() {
    Logger2.debug(TAG, "initView() called")
  }

  override fun bindData(position: Int, data: OrtAction<*>?) {
    Logger2.debug(TAG, "ORTFooterView renderItem() called with: position = "
        + position + ", data = " + data?.action)
    // If data or its satisfyTrigger is null, nothing is marked.
    data?.satisfyTrigger?.markDone(data.action)
  }
}
