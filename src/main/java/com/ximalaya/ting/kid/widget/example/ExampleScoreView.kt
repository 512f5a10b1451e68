/*
 * Builds a centered vertical column of two text views in code: a large amber score, and under it a
 * smaller grey line of text. Callers update each part separately through setScore and setText.
 */
package com.ximalaya.ting.kid.widget.example

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Shows the mapped score of a follow-read question, with a line of text under it (the countdown
 * before the next question).
 */
class ExampleScoreView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

    private val tvScore = TextView(context)
    private val tvText = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // The score is set in 48sp and the line under it in 16sp. Both views wrap their content,
        // so the column is as wide as the longer text.
        tvScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48f)
        tvScore.setTextColor(Color.parseColor("#FFC000"))
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        tvText.setTextColor(Color.parseColor("#4A4A4A"))
        addView(tvScore, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(tvText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setScore(score: Int) {
        // The score is shown with the 分 suffix appended, so 85 is displayed as "85分".
        tvScore.text = "${score}分"
    }

    fun setText(text: String) {
        tvText.text = text
    }
}
