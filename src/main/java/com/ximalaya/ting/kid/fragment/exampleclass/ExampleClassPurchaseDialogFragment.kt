/*
 * Shows a purchase dialog for one ExampleSubject taken from the fragment arguments, and closes
 * itself with an animation when there is no subject or the subject is free. After the view is
 * created, it fills in the cover, title, unit count, learner count and both formatted prices. It
 * then chooses which purchase buttons to show from the subject's VIP flag and whether the current
 * account is VIP. Each button's click goes to a listener built with this fragment, and
 * trackPurchaseItem sends a purchase-window click event tagged with the subject's album id.
 */
package com.ximalaya.ting.kid.fragment.exampleclass

import android.os.Bundle
import androidx.core.text.HtmlCompat
import android.view.View
import com.ximalaya.ting.kid.analytics.Event
import com.ximalaya.ting.kid.domain.model.example.ExampleSubject
import com.ximalaya.ting.kid.fragment.LandscapeImmersiveFragment
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader
import com.ximalaya.ting.kid.util.NumberUtils
import com.ximalaya.ting.kid.util.VipTextUtils
import kotlinx.android.synthetic.main.fragment_example_purchase_dialog.*

class ExampleClassPurchaseDialogFragment : LandscapeImmersiveFragment() {

    private lateinit var mSubject: ExampleSubject
    private lateinit var mPrice: String
    private lateinit var mVipPrice: String
    // Set by updatePurchaseButtons to 6548 for a VIP subject and to 6549 for a VIP account on a
    // non-VIP subject. It can be read from outside but only written here.
    var purchaseState: Int = 6548
        private set

    // Needs mSubject to be set, because its album id becomes the page id.
    internal fun trackPurchaseItem(item: String) {
        createClickEvent(Event.Item().setModule("purchase_window").setItem(item))
                .setCurPage(Event.Page().setPage("pro_course_content").setPageId(mSubject.albumId))
                .setIsVip(accountService.isCurrentAccountVip)
                .send()
    }

    private fun updatePurchaseButtons() {
        if (mSubject.isFree()) {
            popBackWithAnimation()
            return
        }
        if (mSubject.isVip()) {
            btnPurchaseOriginal.visibility = View.INVISIBLE
            btnPurchaseVip.visibility = View.INVISIBLE
            btnPurchase.visibility = View.VISIBLE
            btnPurchase.text = VipTextUtils.getVipPurchaseText()
            purchaseState = 6548
        } else {
            btnPurchaseOriginal.visibility = View.INVISIBLE
            btnPurchaseVip.visibility = View.INVISIBLE
            btnPurchase.visibility = View.INVISIBLE
            if (accountService.isCurrentAccountVip) {
                // Both formatted prices go into one string, so onViewCreated must have set
                // mVipPrice and mPrice before this runs.
                btnPurchase.text = getString(2131689605, mVipPrice, mPrice)
                btnPurchase.visibility = View.VISIBLE
                purchaseState = 6549
            } else {
                btnPurchaseOriginal.visibility = View.VISIBLE
                btnPurchaseVip.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        if (arguments != null) {
            val subject = arguments.getParcelable<ExampleSubject>("arg.example_subject")
            if (subject != null) {
                mSubject = subject
            }
        }
        // Without a subject there is nothing to show
        if (!::mSubject.isInitialized) {
            popBackWithAnimation()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(2131296322).setBackgroundResource(2131099839)
        ivClose.setOnClickListener(CloseClickListener(this))
        btnPurchase.setOnClickListener(PurchaseClickListener(this))
        btnPurchaseOriginal.setOnClickListener(OriginalPurchaseClickListener(this))
        btnPurchaseVip.setOnClickListener(VipPurchaseClickListener(this))

        val request = GlideImageLoader.forContext(context).setUrl(mSubject.squareCoverPath)
        request.placeholder(2131231483)
        request.into(ivIcon)

        tvClassTitle.text = mSubject.title
        tvLearnTime.text = getString(2131689618, mSubject.unitCount)

        val count = formatCount(mSubject.joinUserCount)
        tvLearningPeople.text = HtmlCompat.fromHtml(getString(2131689616, count), HtmlCompat.FROM_HTML_MODE_COMPACT)

        // These are computed before updatePurchaseButtons, which reads them. A missing price
        // becomes "--" rather than zero.
        mPrice = formatPrice(mSubject.price?.price)
        mVipPrice = formatPrice(mSubject.price?.vipPrice)

        btnPurchaseOriginal.text = getString(2131689613, mPrice)
        btnPurchaseVip.text = HtmlCompat.fromHtml(getString(2131689614, mVipPrice), HtmlCompat.FROM_HTML_MODE_COMPACT)

        updatePurchaseButtons()
    }

    // A null learner count shows "--" instead of a number.
    private fun formatCount(count: Int?): String {
        return if (count == null) "--" else NumberUtils.formatCountCn(count.toLong())
    }

    private fun formatPrice(price: Float?): String {
        return if (price == null) "--" else VipTextUtils.formatPrice(price)
    }

    override fun getLayoutId2(): Int {
        return 2131492919
    }

    override fun isTopFragment(): Boolean {
        return false
    }

    override fun hasEnterAnimation(): Boolean {
        return false
    }

    override fun isSwipeEnabled(): Boolean {
        return false
    }

    companion object
}
