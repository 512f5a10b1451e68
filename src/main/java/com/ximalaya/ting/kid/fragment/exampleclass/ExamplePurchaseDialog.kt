/*
 * Shows a purchase dialog for one ExampleSubject taken from the arguments. It displays the cover,
 * title, unit count, attendance and prices, and reports the chosen option through setResultCode
 * before closing. onCreate reads the subject and closes at once if it is absent. onViewCreated
 * fills the views, builds both price strings and then calls updatePurchaseButtons. That method
 * picks which of the three buttons are visible and which code the single btnPurchase returns. Each
 * button and the close icon log a click event before closing.
 */
package com.ximalaya.ting.kid.fragment.exampleclass

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.miroria.pad.tingkid.R
import com.ximalaya.ting.kid.analytics.Event
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader
import com.ximalaya.ting.kid.domain.model.example.ExampleSubject
import com.ximalaya.ting.kid.fragment.BaseLandscapeFragment
import com.ximalaya.ting.kid.util.NumberUtils
import com.ximalaya.ting.kid.util.VipTextUtils
import com.ximalaya.ting.kid.widget.RoundCornerImageView

class ExamplePurchaseDialog : BaseLandscapeFragment() {

    /**
     * Assigned only in onCreate. onViewCreated checks that it is initialized before touching any
     * view.
     */
    private lateinit var subject: ExampleSubject
    // 结果码：6548 开通会员，6549 单独购买
    private var purchaseType = 6548
    /**
     * Both price strings are assigned in onViewCreated before updatePurchaseButtons reads them.
     * Reading them earlier throws.
     */
    private lateinit var priceText: String
    private lateinit var vipPriceText: String

    /**
     * A null count shows as "--", and so does a null price in formatPrice.
     */
    private fun formatCount(count: Int?): String {
        return if (count == null) "--" else NumberUtils.formatCountCn(count.toLong())
    }

    private fun formatPrice(price: Float?): String {
        return if (price == null) "--" else VipTextUtils.formatPrice(price)
    }

    /**
     * Each event carries the module purchase_window, the subject's albumId as the page id, and the
     * current account's vip flag. The item argument names the control that was tapped.
     */
    private fun logPurchaseClick(item:String){
        createClickEvent(Event.Item()
            .setModule("purchase_window")
            .setItem(item))
            .setCurPage(Event.Page()
                .setPage("pro_course_content")
                .setPageId(subject.albumId))
            .setIsVip(accountService.isCurrentAccountVip())
            .send()
    }

    /**
     * A free subject needs no purchase, so the dialog closes. A vip subject shows only btnPurchase
     * with the vip text and returns 6548. Otherwise, a vip account sees only btnPurchase with both
     * prices and gets 6549. Any other account sees the separate original and vip buttons, and
     * btnPurchase stays hidden.
     */
    private fun updatePurchaseButtons() {
        if (subject.isFree()) {
            popBackNow()
            return
        }
        if (subject.isVip()) {
            requireView().findViewById<Button>(R.id.btnPurchaseOriginal).visibility =
                View.INVISIBLE
            requireView().findViewById<Button>(R.id.btnPurchaseVip).visibility = View.INVISIBLE
            requireView().findViewById<Button>(R.id.btnPurchase).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btnPurchase).text =
                VipTextUtils.getVipPurchaseText()
            purchaseType = 6548
        } else {
            requireView().findViewById<Button>(R.id.btnPurchaseOriginal).visibility =
                View.INVISIBLE
            requireView().findViewById<Button>(R.id.btnPurchaseVip).visibility = View.INVISIBLE
            requireView().findViewById<Button>(R.id.btnPurchase).visibility = View.INVISIBLE
            if (accountService.isCurrentAccountVip()) {
                requireView().findViewById<Button>(R.id.btnPurchase).text =
                    getString(R.string.fmt_album_payment, vipPriceText, priceText)
                requireView().findViewById<Button>(R.id.btnPurchase).visibility = View.VISIBLE
                purchaseType = 6549
            } else {
                requireView().findViewById<Button>(R.id.btnPurchaseOriginal).visibility =
                    View.VISIBLE
                requireView().findViewById<Button>(R.id.btnPurchaseVip).visibility = View.VISIBLE
            }
        }
    }

    override fun hasEnterAnimation(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            getParcelable<ExampleSubject>("arg.example_subject")?.let {
                subject = it
            }
        }
        // onViewCreated checks the same condition before touching any view.
        if (!::subject.isInitialized) {
            popBackNow()
        }
    }

    override fun getContentLayoutId(): Int {
        return R.layout.dialog_example_class_purchase
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!::subject.isInitialized) {
            return
        }
        view.findViewById<View>(R.id.app_base_decor_view)
            .setBackgroundResource(R.color.transparent_60)
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            logPurchaseClick("close")
            popBack2()
        }
        // btnPurchase returns whatever purchaseType updatePurchaseButtons last chose, and the
        // logged item follows that same value.
        requireView().findViewById<Button>(R.id.btnPurchase).setOnClickListener {
            if(purchaseType == 6548){
                logPurchaseClick("vip_purchase")
            }else{
                logPurchaseClick("vip_price_purchase")
            }
            setResultCode(purchaseType)
            popBack2()
        }
        // The two separate buttons return fixed codes whatever purchaseType holds.
        requireView().findViewById<Button>(R.id.btnPurchaseOriginal).setOnClickListener {
            logPurchaseClick("single-purchase")
            setResultCode(6549)
            popBack2()
        }
        requireView().findViewById<Button>(R.id.btnPurchaseVip).setOnClickListener {
            logPurchaseClick("vip_purchase")
            setResultCode(6548)
            popBack2()
        }
        requireView().findViewById<RoundCornerImageView>(R.id.ivIcon).run {
            GlideImageLoader.forContext(context).apply {
                setUrl(subject.squareCoverPath)
                placeholder(R.drawable.pic_default_class_purchase_dialog)
            }.into(requireView().findViewById(R.id.ivIcon))
        }
        requireView().findViewById<ImageView>(R.id.ivBackground)
            .setImageResource(R.drawable.bg_class_card_opening)

        requireView().findViewById<TextView>(R.id.tvClassTitle).text = subject.title
        requireView().findViewById<TextView>(R.id.tvLearnTime).text =
            getString(R.string.fmt_exercise_count, subject.unitCount)
        // The attendance text is parsed as HTML so markup in the format string renders. A null
        // joinUserCount appears as "--".
        formatCount(subject.joinUserCount).let {
            requireView().findViewById<TextView>(R.id.tvLearningPeople).text =
                HtmlCompat.fromHtml(
                    getString(R.string.fmt_example_class_attendance, it),
                    HtmlCompat.FROM_HTML_MODE_COMPACT
                )
        }
        // A null price object turns both strings into "--".
        subject.price.let {
            priceText = formatPrice(it?.price)
            vipPriceText = formatPrice(it?.vipPrice)
        }
        requireView().findViewById<Button>(R.id.btnPurchaseOriginal).text =
            getString(R.string.fmt_dlg_payment, priceText)
        requireView().findViewById<Button>(R.id.btnPurchaseVip).text =
            HtmlCompat.fromHtml(
                getString(R.string.fmt_dlg_payment_vip, vipPriceText),
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )
        // This call must stay after the price strings are set, because the vip-account branch
        // formats both of them into btnPurchase.
        updatePurchaseButtons()
    }

    override fun shouldShowLoading(): Boolean {
        return false
    }

    override fun isSwipeEnabled(): Boolean {
        return false
    }

}
