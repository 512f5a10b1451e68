/*
 * Builds a vertical list of OptionView rows for one quiz question and colours them once an answer
 * is set. setData rebuilds the rows and clears answer. While answer is null, taps are forwarded to
 * onOptionClickListener. Once an answer is set, taps are ignored and each row shows RIGHT, ERROR
 * or NORMAL.
 */
package com.ximalaya.ting.kid.widget.course

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.ximalaya.ting.kid.domain.model.course.Quiz
import com.ximalaya.ting.kid.util.DensityUtil

class OptionsView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : LinearLayout(context, attributeSet) {

    private val optionViews = mutableListOf<OptionView>()

    /**
     * Assigning it reruns updateStates, even when the value is unchanged.
     */
    var answer: Quiz.Answers.Answer? = null
        set(value) {
            field = value
            updateStates()
        }

    /**
     * Must be assigned before any option is tapped, or the lateinit access throws.
     */
    lateinit var onOptionClickListener: OnOptionClickListener

    init {
        orientation = VERTICAL
        val padding = DensityUtil.dp2px(context, 24f)
        setPadding(0, padding, 0, padding)
    }

    private val itemClickListener = OnClickListener { onItemClick(this, it) }

    private fun onItemClick(optionsView: OptionsView, view: View) {
        if (optionsView.answer == null) {
            onOptionClickListener.onOptionClicked(view.tag as Quiz.Question.Option)
        }
    }

    fun updateStates() {
        if (answer == null) {
            optionViews.forEach {
                it.state = OptionView.OptionState.NORMAL
            }
        } else {
            // Correct options are always RIGHT, and the chosen wrong option, matched by label, is
            // ERROR. For example, with answer label B and A correct, A is RIGHT, B is ERROR and
            // the rest are NORMAL.
            for (view in optionViews) {
                val option = view.option!!
                if (option.isAnswer) {
                    view.state = OptionView.OptionState.RIGHT
                } else if (view.option!!.label == answer!!.label) {
                    view.state = OptionView.OptionState.ERROR
                } else {
                    view.state = OptionView.OptionState.NORMAL
                }
            }
        }
    }

    fun setData(options: List<Quiz.Question.Option>) {
        removeAllViews()
        optionViews.clear()
        for (option in options) {
            val optionView = OptionView(context)
            optionView.tag = option
            optionViews.add(optionView)
            optionView.setOnClickListener(itemClickListener)
            // The cast requires the new OptionView to already carry LinearLayout.LayoutParams
            // before it is added.
            val lp = optionView.layoutParams as LayoutParams
            lp.bottomMargin = DensityUtil.dp2px(optionView.context, 8f)
            optionView.setData(option)
            addView(optionView)
        }
        (getChildAt(childCount - 1)?.layoutParams as? LayoutParams)?.bottomMargin = 0
        // Resets the answer for the new rows, which also runs updateStates.
        answer = null
    }

    interface OnOptionClickListener {
        fun onOptionClicked(option: Quiz.Question.Option)
    }

}
