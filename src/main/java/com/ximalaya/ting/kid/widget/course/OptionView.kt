/*
 * Shows one quiz answer option as a horizontal row with its label, text and a result indicator.
 * setData fills the row from an option and resets the state to NORMAL. Assigning state afterwards
 * repaints the background and indicator through applyState, so callers mark an answer wrong or
 * right just by setting state.
 */
package com.ximalaya.ting.kid.widget.course

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.domain.model.course.Quiz
import com.ximalaya.ting.kid.util.DensityUtil
import com.miroria.pad.tingkid.R as PadR

class OptionView : LinearLayout {

    constructor(context: Context) : this(context, null)

    /**
     * Width is MATCH_PARENT, height wraps with a 50dp floor, and padding is 16dp on the left and
     * right only.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(PadR.layout.view_option, this)
        minimumHeight = DensityUtil.dp2px(context, 50f)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        val padding = DensityUtil.dp2px(context, 16f)
        setPadding(padding, 0, padding, 0)

    }

    var option: Quiz.Question.Option? = null

    enum class OptionState {
        NORMAL, ERROR, RIGHT
    }

    /**
     * Setting this, even to the same value, reruns applyState; until it is first set, applyState
     * has not run and the view has no state background.
     */
    var state: OptionState = OptionState.NORMAL
        set(value) {
            field = value
            applyState()
        }

    private fun applyState() {

        val indicatorVisibility: Int
        val indicatorRes: Int
        val bgRes: Int

        // NORMAL hides the indicator, so its resource 0 is never shown; ERROR and RIGHT show the
        // wrong or right icon with a matching background.
        when (state) {
            OptionState.NORMAL -> {
                indicatorVisibility = View.INVISIBLE
                indicatorRes = 0
                bgRes = PadR.drawable.bg_option_normal
            }

            OptionState.ERROR -> {
                indicatorVisibility = View.VISIBLE
                indicatorRes = PadR.drawable.ic_quiz_option_wrong
                bgRes = PadR.drawable.bg_option_error
            }

            OptionState.RIGHT -> {
                indicatorVisibility = View.VISIBLE
                indicatorRes = PadR.drawable.ic_quiz_option_right
                bgRes = PadR.drawable.bg_option_answer
            }
        }

        setBackgroundResource(bgRes)
        findViewById<ImageView>(R.id.imgIndicator).apply {
            visibility = indicatorVisibility
            setImageResource(indicatorRes)
        }
    }

    fun setData(option: Quiz.Question.Option) {
        this.option = option
        findViewById<TextView>(R.id.lblLabel).text = option.label
        findViewById<TextView>(R.id.lblOption).text = option.option
        state = OptionState.NORMAL
    }
}
