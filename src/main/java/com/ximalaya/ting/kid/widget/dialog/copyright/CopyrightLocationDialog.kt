package com.ximalaya.ting.kid.widget.dialog.copyright

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.ximalaya.ting.kid.TingApplication
import com.ximalaya.ting.kid.analytics.Event
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.rx.task.HasCopyrightTask
import com.ximalaya.ting.kid.domain.service.ServiceLocator
import com.ximalaya.ting.kid.fragmentui.BaseActivity
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment
import com.ximalaya.ting.kid.permission.PermissionManager
import com.ximalaya.ting.kid.util.Navigator
import com.ximalaya.ting.kid.ScreenUtils
import com.ximalaya.ting.kid.widget.UnderlinedClickableSpan
import com.miroria.pad.tingkid.R

import javax.inject.Inject

/**
 * Open so subclasses can read positiveRunnable; implements ICopyrightExecute so callers can attach
 * work that runs after a successful recheck.
 */
open class CopyrightLocationDialog : BaseDialogFragment(), ICopyrightExecute {
    /**
     * Assigned in onCreate, which precedes any view or span click, and used as the host for the
     * launch page and for the fragment manager that shows the follow-up dialog.
     */
    private lateinit var mBaseActivity: BaseActivity

    @Inject
    lateinit var bulkCheckCopyright: HasCopyrightTask

    private lateinit var tvContent: TextView
    private var listener: OnCopyrightCheckListener? = null
    protected var positiveRunnable: Runnable? = null
        private set

    override fun getDialogWidth(): Int {
        // Width in dp before conversion: 360 in landscape, 280 otherwise.
        val screenWidth = if (isLandscape) 360 else 280
        return ScreenUtils.dpToPx(context, screenWidth.toFloat())
    }

    fun setCopyRightCheckListener(listener: OnCopyrightCheckListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before checkCopyright, which needs the injected task.
        TingApplication.getInstance().appComponent.inject(this)
        // Falls back to the application's current activity when the host is not a BaseActivity.
        mBaseActivity = if (requireActivity() is BaseActivity) {
            requireActivity() as BaseActivity
        } else {
            TingApplication.getInstance().currentActivity
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_copyright, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back presses and outside touches do not close it; only the confirm and close buttons and
        // the span clicks dismiss it.
        isCancelable = false
        tvContent = view.findViewById(R.id.tvContent)
        view.findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            dismissAllowingStateLoss()
        }
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismissAllowingStateLoss()
        }
        // With no arguments the let receives null, and a missing key reads as 0, so both fall to
        // the else branch and show empty text.
        val spannedString = arguments?.getInt(KEY_COPYRIGHT_TYPE).let {
            when (it) {
                Companion.TYPE_IP -> {
                    SpannableStringBuilder().apply {
                        append(
                            """
                            1、很抱歉，由于版权方要求，您所在地区暂时不支持访问该内容。
                            2、可能定位有误？您可以尝试
                            """.trimIndent()
                        )
                        // Three spans share one range: accent color, bold and a click handler.
                        val spans = arrayOf<Any>(
                            ForegroundColorSpan(Color.parseColor("#3FD0D3")),
                            StyleSpan(Typeface.BOLD),
                            UnderlinedClickableSpan {
                                // The permission result can arrive after the dismiss below;
                                // checkCopyright then still reads the arguments held by this
                                // fragment object.
                                PermissionManager.withFragmentActivity(requireActivity())
                                    .permissions("android.permission.ACCESS_COARSE_LOCATION")
                                    .request { granted, _, _ ->
                                        if (granted) {
                                            // Only a grant records the permission and triggers the
                                            // recheck; a denial does nothing further.
                                            ServiceLocator.getInstance().copyrightService.grantLocationPermission()
                                            checkCopyright()
                                        }
                                    }
                                dismissAllowingStateLoss()
                            }
                        )
                        // Capturing the length before appending the link makes the spans cover
                        // exactly the eight link characters, e.g. 40 to 48 if 40 characters
                        // precede them.
                        val start = length
                        append("授权设备位置信息")
                        spans.forEach {
                            // Inclusive-exclusive means text appended right after the link, such
                            // as the following full stop, does not pick up the spans.
                            setSpan(it, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        }
                        append("。\n3、如有已购问题，请联系")

                        val spans2 = arrayOf<Any>(
                            ForegroundColorSpan(Color.parseColor("#3FD0D3")),
                            StyleSpan(Typeface.BOLD),
                            UnderlinedClickableSpan {
                                // The customer-service link opens the launch page on the stored
                                // activity and closes the dialog.
                                Navigator.openLaunchPage(mBaseActivity)
                                dismissAllowingStateLoss()
                            }
                        )
                        val start2 = length
                        append("客服")
                        spans2.forEach {
                            setSpan(it, start2, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        }
                        append("。")

                    }.let { SpannedString(it) }
                }
                Companion.TYPE_LOCATION -> {
                    val builder = SpannableStringBuilder()
                    builder.apply {
                        append(
                            """
                            1、很抱歉，由于版权方要求，您所在地区暂时不支持访问该内容。
                            2、如有已购问题，请联系
                            """.trimIndent()
                        )
                        val spans = arrayOf<Any>(
                            ForegroundColorSpan(Color.parseColor("#3FD0D3")),
                            StyleSpan(Typeface.BOLD),
                            UnderlinedClickableSpan {
                                Navigator.openLaunchPage(mBaseActivity)
                                dismissAllowingStateLoss()
                            }
                        )
                        val start = length
                        append("客服")
                        spans.forEach {
                            setSpan(it, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        }
                        append("。")
                    }

                    // Freezes the builder into an immutable copy before it is set on the view.
                    SpannedString(builder)
                }
                else -> {
                    SpannedString("")
                }
            }
        }
        // Without this movement method, taps on the clickable spans would not reach their
        // handlers.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        tvContent.text = spannedString
    }

    override fun setPositiveExecuteRunnable(runnable: Runnable) {
        positiveRunnable = runnable
    }

    override fun setNegativeExecuteRunnable(runnable: Runnable) {}

    private fun checkCopyright() {
        // The id is present only in the IP variant, whose permission link is the only caller.
        val resId: ResId =
            arguments?.getSerializable(KEY_RES_ID) as ResId
        bulkCheckCopyright.setResIds(setOf(resId))
        bulkCheckCopyright.execute({ checkResult ->
            if (checkResult.hasCopyright) {
                listener?.onCopyRightGranted()
                positiveRunnable?.run()
            } else {
                try {
                    // On a negative result the location variant replaces the retry path;
                    // throwables from showing it are caught and dropped, and the task's error
                    // callback is empty.
                    val dialogFragment: DialogFragment = newLocationInstance()
                    dialogFragment.show(
                        mBaseActivity.supportFragmentManager.beginTransaction(),
                        CopyrightLocationDialog::class.java.simpleName
                    )
                } catch (e: Throwable) {
                }
            }
        }) { throwable -> }
    }

    /**
     * Notified on a passing recheck, before positiveRunnable runs.
     */
    interface OnCopyrightCheckListener {
        fun onCopyRightGranted()
    }

    companion object {
        /**
         * Both keys are private, so arguments are only set through the two factories.
         */
        private const val KEY_COPYRIGHT_TYPE = "key_copyright_type"
        private const val KEY_RES_ID = "key_copyright_resId"
        const val TYPE_IP = 2
        const val TYPE_LOCATION = 1

        /**
         * Builds the IP variant, stores the resource id for a later recheck and logs the page view
         * with item ip.
         */
        fun newInstance(resId: ResId): CopyrightLocationDialog {
            Event()
                .setServiceId("PageView")
                .setCurItem(
                    Event.Item()
                        .setModule("copyright")
                        .setItem("ip")
                )
                .send()
            val bundle = Bundle()
            bundle.putSerializable(KEY_RES_ID,resId)
            bundle.putInt(KEY_COPYRIGHT_TYPE, Companion.TYPE_IP)
            return CopyrightLocationDialog().apply { arguments = bundle }
        }

        /**
         * Builds the location variant with no resource id, logging the page view with item lbs.
         */
        fun newLocationInstance(): CopyrightLocationDialog {
            Event()
                .setServiceId("PageView")
                .setCurItem(
                    Event.Item()
                        .setModule("copyright")
                        .setItem("lbs")
                )
                .send()
            val bundle = Bundle()
            bundle.putInt(KEY_COPYRIGHT_TYPE, Companion.TYPE_LOCATION)

            return CopyrightLocationDialog().apply { arguments = bundle }
        }
    }
}
