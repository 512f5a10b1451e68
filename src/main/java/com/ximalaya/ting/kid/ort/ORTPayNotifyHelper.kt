/*
 * Relays two kinds of payment events between ORT components through a broadcast limited to this
 * app's package. Type 1 carries an H5OrderInfo asking for the payment UI. Type 2 carries the
 * content id of a finished payment. init must be called first, because it stores the application
 * context and registers the receiver; until then appContext is null and both notify methods send
 * nothing. The receiver passes type 1 to the single show-pay listener and type 2 to every
 * registered completion listener, all held in this singleton's state.
 */
package com.ximalaya.ting.kid.ort

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.ximalaya.ting.kid.domain.model.payment.H5OrderInfo

/**
 * 用于ORT内部组件间通信
 */
object ORTPayNotifyHelper {
    /**
     * The application context is stored rather than the caller's context, so the singleton does
     * not hold on to an activity.
     */
    private var appContext: Context? = null
    /**
     * A set, so adding the same listener twice still notifies it only once per event.
     */
    private val completeListeners: MutableSet<OnORTPayCompleteListener> = HashSet()
    private var payListener: OnORTShowPayListener? = null

    private fun registerPayReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.ximalaya.ting.kid.action.ort_pay_notify")
        // On API 33 and above, the receiver is registered with RECEIVER_NOT_EXPORTED so it only
        // accepts broadcasts from this app. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext?.registerReceiver(PayNotifyReceiver(), intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            appContext?.registerReceiver(PayNotifyReceiver(), intentFilter)
        }
    }

    private class PayNotifyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // A missing type gives 0, which matches neither branch, so that broadcast is ignored.
            when (intent.getIntExtra("key.notify_type", 0)) {
                // The type check guards the cast, so a missing pay_info or one of another type is
                // dropped without reaching the listener.
                1 -> if (intent.getSerializableExtra("key.pay_info") is H5OrderInfo) {
                    payListener?.onShowPay(intent.getSerializableExtra("key.pay_info") as H5OrderInfo)
                }

                2 -> {
                    // A missing content id is delivered as -1.
                    val contentId = intent.getLongExtra("key.content_id", -1L)
                    // Iterates over a copy, so a listener can remove itself inside
                    // onORTPayComplete without breaking the loop.
                    for (listener in completeListeners.toList()) {
                        listener.onORTPayComplete(contentId)
                    }
                }
            }
        }
    }

    fun addPayCompleteListener(listener: OnORTPayCompleteListener) {
        completeListeners.add(listener)
    }

    fun clearShowPayListener() {
        this.payListener = null
    }

    fun notifyPayComplete(contentId: Long) {
        val intent = Intent("com.ximalaya.ting.kid.action.ort_pay_notify")
        intent.putExtra("key.content_id", contentId)
        intent.putExtra("key.notify_type", 2)
        // Setting the package restricts delivery to this app's receivers.
        appContext?.let { intent.setPackage(it.packageName) }
        appContext?.sendBroadcast(intent)
    }

    fun init(context: Context) {
        // The receiver is registered right after the context is stored, because
        // registerPayReceiver relies on appContext being set.
        appContext = context.applicationContext
        registerPayReceiver()
    }

    fun notifyShowPay(h5OrderInfo: H5OrderInfo) {
        val intent = Intent("com.ximalaya.ting.kid.action.ort_pay_notify")
        intent.putExtra("key.pay_info", h5OrderInfo)
        intent.putExtra("key.notify_type", 1)
        appContext?.let { intent.setPackage(it.packageName) }
        appContext?.sendBroadcast(intent)
    }

    fun removePayCompleteListener(listener: OnORTPayCompleteListener) {
        completeListeners.remove(listener)
    }

    fun setShowPayListener(listener: OnORTShowPayListener) {
        this.payListener = listener
    }

    interface OnORTPayCompleteListener {
        fun onORTPayComplete(contentId: Long)
    }

    interface OnORTShowPayListener {
        fun onShowPay(h5OrderInfo: H5OrderInfo?)
    }
}
