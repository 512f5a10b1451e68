/*
 * Shows three tappable tiles (library, calendar and VIP) and turns each tap into an item-click
 * model that carries a target URI. findViews attaches the shared clickHandler to all three tiles,
 * and taps come back through onInnerClick. onInnerClick compares the tapped view with each tile to
 * pick the destination: the bookrack, the personal center, or the pre-sale page. bindData fills
 * the library description and marks the item's action done.
 */
package com.ximalaya.ting.kid.ort.adapter.view

import android.content.Context
import android.text.Html
import android.util.Pair
import android.view.View
import android.widget.TextView
import com.jaltalor.platform.trace.TraceEventId
import com.jaltalor.platform.trace.TraceReporter
import com.jaltalor.platform.ui.base.adapter.ItemBindable
import com.jaltalor.platform.ui.view.ClickEffectImageView
import com.jaltalor.platform.utils.BaseParamsProvider
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.ort.OrtRouter
import com.ximalaya.ting.kid.ort.R
import com.ximalaya.ting.kid.ort.action.OrtAction

class ORTFunctionView(context: Context, private var preSaleLink: String?) :
        ORTBaseView(context), ItemBindable<OrtAction<*>> {

    override fun getLayoutId(): Int {
        return R.layout.view_ort_function
    }

    override fun findViews() {
        Logger2.debug(TAG, "ORTFunctionView initView() called")
        findViewById<ClickEffectImageView>(R.id.iv_ort_function_vip_bg).setOnClickListener(clickHandler)
        findViewById<ClickEffectImageView>(R.id.iv_ort_function_calendar_bg).setOnClickListener(clickHandler)
        findViewById<ClickEffectImageView>(R.id.iv_ort_function_library_bg).setOnClickListener(clickHandler)
    }

    override fun onInnerClick(v: View?) {
        super.onInnerClick(v)
        // Each branch looks up the tile again and compares it with the tapped view, so a view that
        // matches no tile produces no click.
        if (v == findViewById<ClickEffectImageView>(R.id.iv_ort_function_library_bg)) {
            notifyItemClick(v, buildClickModel(OrtRouter.defaultBookrackUri.toString()))
        } else if (v == findViewById<ClickEffectImageView>(R.id.iv_ort_function_calendar_bg)) {
            notifyItemClick(v, buildClickModel(OrtRouter.buildPersonalCenterUri().toString()))
        } else if (v == findViewById<ClickEffectImageView>(R.id.iv_ort_function_vip_bg)) {
            // The VIP tap is reported to tracing before the link is resolved, so every tap is
            // reported even when the link falls back.
            TraceReporter.report(TraceEventId.ORT_PRE_SALE, null, Pair("extValue", "function_vip"))

            // Fall back to the default pre-sale page when no link was supplied
            if (preSaleLink.isNullOrEmpty()) {
                // The fallback is stored in the field, so later taps reuse it and skip the check.
                preSaleLink = String.format(
                        "https://api.example/os-h5/activity/index#/activity_njs_buy?appKey=%s",
                        BaseParamsProvider.getAppKey()
                )
            }

            notifyItemClick(v, buildClickModel(preSaleLink, 7))
        }
    }

    override fun bindData(position: Int, data: OrtAction<*>?) {
        Logger2.debug(TAG, ("ORTFunctionView renderItem() called with: position = "
                + position + ", data = " + data?.action))
        // Html.fromHtml renders the markup held in the string resource; the text is set again on
        // every bind.
        findViewById<TextView>(R.id.tv_ort_function_library_describe).setText(Html.fromHtml(resources.getString(R.string.ort_function_library_text)))

        data?.satisfyTrigger?.markDone(data.action)
    }
}
