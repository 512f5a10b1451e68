/*
 * Card that shows whether the child read today, a VIP tip text and a pre-sale image. bindData
 * stores the action, loads the image, and requests both the study status and the VIP tip with this
 * view as the callback. onSuccess tells the two results apart by type, so they can arrive in
 * either order. Tapping the image or the tip sends a trace event and emits a click model carrying
 * the pre-sale link.
 */
package com.ximalaya.ting.kid.ort.adapter.view

import android.content.Context
import android.text.TextUtils
import android.util.Pair
import android.view.View
import android.widget.TextView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.jaltalor.platform.http.bean.ort.StudyStatusResult
import com.jaltalor.platform.http.bean.ort.VipTipResult
import com.jaltalor.platform.trace.TraceEventId
import com.jaltalor.platform.trace.TraceReporter
import com.jaltalor.platform.ui.base.adapter.ItemBindable
import com.jaltalor.platform.ui.view.RoundTagImageView
import com.jaltalor.platform.utils.BaseParamsProvider
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader
import com.ximalaya.ting.kid.ort.R
import com.ximalaya.ting.kid.ort.action.OrtAction
import ort.callback.ORTCallback
import ort.callback.ORTRepository

/**
 * ort reading status view
 */
class ORTReadStatusView(context: Context, private val preSaleImgUrl: String?, preSaleLink: String?) :
    ORTBaseView(context), ItemBindable<OrtAction<*>>, ORTCallback {
    /**
     * Copied from the constructor in init. If it is null or blank, the first click replaces it
     * with the default link.
     */
    private var preSaleLink: String? = null
    /**
     * Kept from bindData so the VIP tip result, which arrives later, can mark this action's
     * trigger as done.
     */
    private var currentData: OrtAction<*>? = null

    init {
        this.preSaleLink = preSaleLink
    }

    override fun getLayoutId(): Int {
        return R.layout.view_ort_read_status
    }

    override fun findViews() {
        Logger2.debug(TAG, "ORTReadStatusView initView() called")
        findViewById<View>(R.id.iv_ort_read_status_ad).setOnClickListener(clickHandler)
        findViewById<View>(R.id.tv_ort_vip_tip).setOnClickListener(clickHandler)
    }

    override fun onInnerClick(view: View?) {
        super.onInnerClick(view)
        // Compares by identity, so only the tip text and the ad image lead to the pre-sale page.
        if (view === findViewById<View>(R.id.tv_ort_vip_tip) || view === findViewById<View>(R.id.iv_ort_read_status_ad)) {
            TraceReporter.report(
                TraceEventId.ORT_PRE_SALE, null,
                Pair(
                    "extValue",
                    if (findViewById<View>(R.id.tv_ort_vip_tip) === view) "vip_tip" else "ad_img"
                )
            )
            // isNullOrBlank also replaces a link that contains only whitespace.
            if (preSaleLink.isNullOrBlank()) {
                preSaleLink = java.lang.String.format(
                    "https://api.audioapp.example/os-h5/activity/index#/activity_njs_buy?appKey=%s",
                    BaseParamsProvider.getAppKey()
                )
            }
            notifyItemClick(view, buildClickModel(preSaleLink, 7))
        }
    }

    override fun onFailure(msg: String?) {
        Logger2.debug(TAG, "ORTReadStatusView onFailure() called with: msg = $msg")
    }

    override fun onSuccess(any: Any) {
        Logger2.debug(TAG, "ORTReadStatusView onSuccess: any $any")
        if (any is VipTipResult) {
            // Server text is used only when the child is known and the text is non-empty;
            // otherwise the fixed prompt is shown.
            if (mORTChild != null) {
                findViewById<TextView>(R.id.tv_ort_vip_tip).text =
                    if (TextUtils.isEmpty(any.data)) "快用限时特价续订畅读卡吧！" else any.data
            } else {
                findViewById<TextView>(R.id.tv_ort_vip_tip).text = "快用限时特价续订畅读卡吧！"
            }
            // Safe calls: if bindData received null, nothing is marked.
            currentData?.satisfyTrigger?.markDone(currentData?.action)
        } else if (any is StudyStatusResult) {
            Logger2.debug(TAG, "ORTReadStatusView StudyStatusResult onSuccess() called with: any = " + any.isStatus)
            // Shows 今日已阅读 when status is true, 今日未阅读 otherwise.
            findViewById<TextView>(R.id.tv_ort_read_status).text = "今日" + if (any.isStatus) "已阅读" else "未阅读"
        }
    }

    override fun bindData(position: Int, data: OrtAction<*>?) {
        Logger2.debug(TAG, "ORTReadStatusView renderItem() called with: position = $position, data = $data")
        currentData = data
        val requestBuilder: GlideImageLoader.GlideBuild = GlideImageLoader.forContext(context)
        // A null or empty image URL falls back to PRE_SALE_URL.
        requestBuilder.setUrl(if (preSaleImgUrl.isNullOrEmpty()) PRE_SALE_URL else preSaleImgUrl)
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL)
        requestBuilder.into(findViewById<RoundTagImageView>(R.id.iv_ort_read_status_ad))
        // Both requests run on every bind, and each result updates only its own text view.
        ORTRepository.getStudyStatus(this)
        ORTRepository.getVipTip2(this)
    }

    companion object {
        private const val PRE_SALE_URL =
            "https://cdn.audioapp.example/storages/b57d-audiofreehighqps/CF/14/CMCoOSAD7nwRAAoGHACCvnNN.png"
    }
}
