/*
 * Overlay with again, continue and leave buttons that switches between a keep-going state and a
 * finished state. showKeepState and showFinishState set state, the picture and the continue
 * button, and the shared click listener reads state to send the continue button to continueClick
 * or nextClick; the overlay itself swallows clicks.
 */
package com.ximalaya.ting.kid.widget.example

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.miroria.pad.tingkid.R
import kotlinx.android.synthetic.main.view_example_video_control.view.*

class ExamplePlayCtlView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {


    // Set to 0 by showKeepState and 1 by showFinishState; any value other than 0 sends the
    // continue button to nextClick.
    var state = 0 //0开始 1结束
    // Read only in showFinishState, so a new value from setNextText appears the next time that
    // method runs.
    private var nextText = "下一小节"
    var playCtlListener: OnPlayCtlListener? = null

    // Clicks do nothing while no listener is set.
    var clickListener: View.OnClickListener = OnClickListener { v ->
        if (playCtlListener == null) return@OnClickListener
        when (v.id) {
            R.id.tvAgain -> {
                playCtlListener?.againClick()
            }
            R.id.tvContinue -> {
                if (state == 0) playCtlListener?.continueClick()
                else playCtlListener?.nextClick()
            }
            R.id.tvLeave -> {
                playCtlListener?.leaveClick()
            }
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_example_video_control, this, true)
        tvAgain.setOnClickListener(clickListener)
        tvContinue.setOnClickListener(clickListener)
        tvLeave.setOnClickListener(clickListener)
        // consume clicks so they don't reach the views underneath
        setOnClickListener { }
    }

    fun showFinishState() {
        state = 1
        imgKeep.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pic_example_finish))
        tvContinue.text = nextText
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to its minimum size here.
        val drawable = ContextCompat.getDrawable(context, R.drawable.ic_example_next)?.apply {
            setBounds(0, 0, minimumWidth, minimumHeight)
        }
        tvContinue.setCompoundDrawables(null, drawable, null, null)
        // Leave is hidden in the finished state and shown again by showKeepState.
        tvLeave.visibility = View.GONE
    }

    fun setNextText(text: String) {
        nextText = text
    }

    fun showKeepState() {
        state = 0
        imgKeep.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pic_example_keep))
        tvContinue.text = "继续"
        val drawable = ContextCompat.getDrawable(context, R.drawable.ic_example_continue)?.apply {
            setBounds(0, 0, minimumWidth, minimumHeight)
        }
        tvContinue.setCompoundDrawables(null, drawable, null, null)
        tvLeave.visibility = View.VISIBLE
    }

    interface OnPlayCtlListener {
        fun againClick()
        fun continueClick()
        fun nextClick()
        fun leaveClick()
    }


}
