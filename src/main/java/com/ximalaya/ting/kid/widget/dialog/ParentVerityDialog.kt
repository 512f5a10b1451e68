/*
 * Guards an action behind a multiplication question: two random digits are shown as numeral
 * characters, and the user must tap their two-digit product on a ten-key pad. The first tap fills
 * the tens slot and the second fills the units slot and triggers checkAnswer. A correct answer
 * starts a 300 ms timer that dismisses the dialog and notifies the listener. A wrong answer
 * colours the digits, shows a hint and starts a one-second timer that clears them. The verifying
 * and showingError flags coordinate taps with these timers, and both timers are disposed on
 * dismiss and when the view is destroyed.
 */
package com.ximalaya.ting.kid.widget.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment
import com.ximalaya.ting.kid.fragmentui.BaseFragment

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * 验证家长身份的对话框
 */
class ParentVerityDialog : BaseDialogFragment() {

    /**
     * Expected answer. Given the ranges in generateQuestion, it lies between 12 (3×4) and 81
     * (9×9), so it always has exactly two digits to match the two input slots.
     */
    private var product = 0

    private var showingError = false

    private var listener : OnParentVerifyListener? = null

    /**
     * Indexed by digit value, so index n holds the character shown for n.
     */
    private val digits = listOf("零","壹","贰","叁","肆","伍","陆","柒","捌","玖")

    private var errorTimer : Disposable? = null

    private var successTimer : Disposable? = null

    private var verifying = false

    /**
     * One listener is shared by all ten keys, and each key's tag tells it which digit was pressed.
     */
    private val numberClickListener = View.OnClickListener {
        v ->
        onDigitButtonClick(this, v)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Window features must be requested before the dialog's content is set, which is why this
        // happens here in onCreateView.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(com.miroria.pad.tingkid.R.layout.dialog_parent_verify, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reset here so that a recreated view accepts input again.
        verifying = false

        initInputState()

        initDialogState()

        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            onCancelClick(this, it)
        }

        // The list order matches digit value, so forEachIndexed stores 0 to 9 as the tag of each
        // key.
        listOf(
            requireView().findViewById<TextView>(R.id.tvNumber0),
            requireView().findViewById<TextView>(R.id.tvNumber1),
            requireView().findViewById<TextView>(R.id.tvNumber2),
            requireView().findViewById<TextView>(R.id.tvNumber3),
            requireView().findViewById<TextView>(R.id.tvNumber4),
            requireView().findViewById<TextView>(R.id.tvNumber5),
            requireView().findViewById<TextView>(R.id.tvNumber6),
            requireView().findViewById<TextView>(R.id.tvNumber7),
            requireView().findViewById<TextView>(R.id.tvNumber8),
            requireView().findViewById<TextView>(R.id.tvNumber9)
        ).forEachIndexed { i, btn ->
            btn.tag = i
            btn.setOnClickListener(numberClickListener)
        }

        // Runs after the keys are wired, and draws a new question each time the view is created.
        generateQuestion()
    }

    private fun initDialogState() {
    }

    private fun initInputState() {
    }

    private fun updateInputState(isSuccess: Boolean) {
    }

    fun setHostFragment(hostFragment: BaseFragment) {
        WeakReference(hostFragment)
    }

    /**
     * The timers are disposed after dismissing, so a pending completion cannot clear slots or
     * dismiss the dialog again.
     */
    override fun dismiss() {
        super.dismiss()
        errorTimer?.dispose()

        successTimer?.dispose()
    }

    override fun onDestroyView() {
        errorTimer?.dispose()
        successTimer?.dispose()
        super.onDestroyView()
    }

    /**
     * The listener is told about the cancel before the dialog is dismissed.
     */
    private fun onCancelClick(dialog: ParentVerityDialog, v: View) {
        dialog.listener?.onVerifyCancel()
        dialog.dismiss()
    }

    /**
     * Tags that are not Int are ignored.
     */
    private fun onDigitButtonClick(dialog: ParentVerityDialog, v: View) {
        val numStr = v.tag
        if (numStr is Int) {
            dialog.inputDigit(numStr)
        }
    }

    private fun getDigitText(value: Int): String {
        // An out-of-range value falls back to the character at index 0 instead of throwing.
        if (value < 0 || value >= digits.size) {
            return digits[0]
        }
        return digits[value]
    }

    private fun generateQuestion() {
        // Both ranges are inclusive, so the first factor is 3 to 9 and the second is 4 to 9.
        val number1 = (3..9).random()
        val number2 = (4..9).random()
        requireView().findViewById<TextView>(R.id.tvQuestionNumber1).text = getDigitText(number1)
        requireView().findViewById<TextView>(R.id.tvQuestionNumber2).text = getDigitText(number2)
        product = number1 * number2
    }

    private fun inputDigit(num: Int) {
        // Ignores taps while the success timer is pending.
        if (verifying) {
            return
        }
        // A tap during the one-second error display cancels the reset and clears both slots at
        // once, so this tap starts a fresh answer in the tens slot.
        if (showingError) {
            errorTimer?.dispose()
            clearResults()
        }
        val result1 = requireView().findViewById<TextView>(R.id.tvResult1).text
        // An empty tens slot takes the digit. Otherwise the digit goes to the units slot and the
        // answer is checked, so taps 5 then 6 read as 56.
        if (result1.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvResult1).text = num.toString()
        } else {
            requireView().findViewById<TextView>(R.id.tvResult2).text = num.toString()
            checkAnswer()
        }
    }

    private fun checkAnswer() {
        val result1 = requireView().findViewById<TextView>(R.id.tvResult1).text
        if (result1.isNullOrEmpty()) {
            return
        }
        val result2 = requireView().findViewById<TextView>(R.id.tvResult2).text
        if (result2.isNullOrEmpty()) {
            return
        }

        // 第一个输入为十位，第二个输入为个位
        val inputProduct = (Integer.parseInt(requireView().findViewById<TextView>(R.id.tvResult1).text.toString()) * 10
                + Integer.parseInt(requireView().findViewById<TextView>(R.id.tvResult2).text.toString()))

        // For example, the factors 7 and 8 give a product of 56: taps 5 then 6 succeed, while 6
        // then 5 show the error.
        if (inputProduct == product) {
            scheduleSuccess()
        } else {
            showError()
        }

    }

    private fun scheduleSuccess() {
        // onSubscribe runs during subscribe, so verifying is already true when this method
        // returns, blocking further digits for the 300 ms delay.
        Observable
            .timer(300, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {

                override fun onSubscribe(d: Disposable) {
                    verifying = true
                    successTimer = d
                }

                override fun onError(e: Throwable) {

                }

                override fun onNext(t: Long) {

                }

                // The dialog is dismissed before the listener is notified.
                override fun onComplete() {
                    updateInputState(true)
                    dismiss()
                    listener?.onVerifySuccess()
                }
            })
    }

    private fun showError() {
        updateInputState(false)
        requireView().findViewById<TextView>(R.id.tvVerifyResult).visibility = View.VISIBLE
        // The flag is set before the reset timer starts, so an early tap can cancel that timer.
        showingError = true
        updateResultColor(true)
        scheduleErrorReset()
    }

    private fun scheduleErrorReset() {
        // After one second, on the main thread, the slots are cleared and the hint is hidden.
        Observable
            .timer(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {

                override fun onSubscribe(d: Disposable) {
                    errorTimer = d
                }

                override fun onError(e: Throwable) {

                }

                override fun onNext(t: Long) {

                }

                override fun onComplete() {
                    clearResults()
                }
            })
    }

    private fun clearResults() {
        // Setting the text to null leaves it empty, which inputDigit relies on to route the next
        // tap to the tens slot.
        requireView().findViewById<TextView>(R.id.tvResult1).text = null
        requireView().findViewById<TextView>(R.id.tvResult2).text = null
        showingError = false
        // INVISIBLE rather than GONE keeps the hint's space, so the layout does not shift.
        requireView().findViewById<TextView>(R.id.tvVerifyResult).visibility = View.INVISIBLE
        updateResultColor(false)
    }

    private fun updateResultColor(showingError: Boolean) {
        // The parameter shadows the showingError field, so only the argument decides the colour.
        val color = ContextCompat.getColor(requireContext(), if (showingError) com.miroria.pad.tingkid.R.color.error else com.miroria.pad.tingkid.R.color.video_background)
        requireView().findViewById<TextView>(R.id.tvResult1).setTextColor(color)
        requireView().findViewById<TextView>(R.id.tvResult2).setTextColor(color)
    }

    fun setVerifyListener(listener: OnParentVerifyListener?) {
        this.listener = listener
    }

    interface OnParentVerifyListener {
        fun onVerifySuccess()
        fun onVerifyCancel()
    }

}
