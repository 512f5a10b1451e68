/*
 * Shows one exercise answer option as audio, text or picture content, and marks it right or wrong.
 * The set*Content methods only store values; onMeasure reads them, sizes the choice area and shows
 * the matching child views, so new content appears on the next measure pass. Clicks on the play
 * button and choice area go to IOptionListener, and playAudio/stopAudio toggle the wave animation
 * and the play button.
 */
package com.ximalaya.ting.kid.widget.example

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader
import com.ximalaya.ting.kid.domain.model.example.ExampleConst
import com.ximalaya.ting.kid.widget.example.base.IExampleAudioCtl
import com.miroria.pad.tingkid.R
import kotlinx.android.synthetic.main.view_example_exercise_option.view.*
import kotlin.math.min

class ExampleOptionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), IExampleAudioCtl {

    var exampleOptionListener: IOptionListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_example_exercise_option, this, true)
        imgAudioPlay.setOnClickListener { exampleOptionListener?.onAudioClick(this) }
        choiceView.setOnClickListener { exampleOptionListener?.onChoiceClick(this) }
    }

    //语音文本图片
    private var contentType = 0
    /**
     * The content type, URL, text and style are read only inside onMeasure, so they must be set
     * before the next layout pass.
     */
    private var imageUrl: String = ""
    private var questionText: String = ""
    private var choiceStyle = 0

    /**
     * Converts dp to pixels for the current density and truncates the result; at density 3, 150dp
     * gives 450px.
     */
    private fun dpToPx(dp: Float): Int = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.resources.displayMetrics
    ).toInt()

    /**
     * Created on first access, on the looper of the thread that touches it; detaching drops all of
     * its pending callbacks.
     */
    private val mHandler by lazy { Handler() }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mHandler.removeCallbacksAndMessages(null)
    }

    @SuppressLint("SetTextI18n")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Skipped while the right or wrong mark is visible, because the branches below call
        // resetChoiceState, which would hide that mark again.
        if (measuredWidth > 0 && tvExerciseCheck.visibility != View.VISIBLE) {
            if (ExampleConst.hasAudio(contentType)) {//语音布局
                // The choice area is at most 150dp wide and never wider than this view; a 300px
                // view at density 3 gives width min(300, 450) = 300 and height 300 * 0.53333336 =
                // 160.
                val targetSize = dpToPx(150f)
                val layoutParams = choiceView.layoutParams
                layoutParams.width = min(measuredWidth, targetSize)
                layoutParams.height = (layoutParams.width * 0.53333336f).toInt()
                // While audio plays the play button is selected, so the reset is skipped to keep
                // the wave animation running.
                if (!imgAudioPlay.isSelected) resetChoiceState()
                waveView.visibility = View.VISIBLE
                imgAudioPlay.visibility = View.VISIBLE
            } else if (ExampleConst.hasText(contentType)) {//文本布局
                val layoutParams = choiceView.layoutParams
                // Style 2 and 3 pick wider boxes and any other style uses 150dp; height keeps the
                // 134/len ratio, so style 2 on a 600px view at density 2 gives width 600 and
                // height 600 * 134 / 300 = 268.
                val len: Float = when (choiceStyle) {
                    2 -> 300f
                    3 -> 180f
                    else -> 150f
                }
                layoutParams.width = min(measuredWidth, dpToPx(len))
                layoutParams.height = (layoutParams.width * (134f / len)).toInt()
                choiceView.layoutParams = layoutParams
                tvExerciseQuestion.text = questionText
                resetChoiceState()
                tvExerciseQuestion.visibility = View.VISIBLE
            } else if (ExampleConst.hasPic(contentType)) {//图片布局
                val layoutParams = choiceView.layoutParams
                layoutParams.width = min(measuredWidth, dpToPx(150f))
                layoutParams.height = (layoutParams.width * 0.82666665f).toInt()
                choiceView.layoutParams = layoutParams
                imgExerciseCover.setRadius(dpToPx(24f).toFloat())
                imgExerciseCover.isSelected = true
                // With no URL the cover is cleared so an earlier image is not left showing; a
                // failed load shows the default class picture.
                if (!imageUrl.isNullOrEmpty()) {
                    val build = GlideImageLoader.forContext(imgExerciseCover.context)
                    build.setUrl(imageUrl)
                    build.error(R.drawable.pic_default_class_selected)
                    build.into(imgExerciseCover)
                    imgExerciseCover.visibility = View.VISIBLE
                } else {
                    imgExerciseCover.setImageDrawable(null)
                }
                resetChoiceState()
                imgExerciseCover.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Starts only once onMeasure has applied the audio layout; the play button then ignores clicks
     * until stopAudio runs.
     */
    override fun playAudio() {
        if (waveView.visibility == View.VISIBLE) {
            waveView.start()
            imgAudioPlay.isSelected = true
            imgAudioPlay.isClickable = false
        }
    }

    override fun stopAudio() {
        waveView.stop()
        imgAudioPlay.isSelected = false
        imgAudioPlay.isClickable = true
    }

    override fun enableImgAudio() {

    }

    override fun disableImgAudio() {

    }

    fun setAudioContent(type: Int) {
        contentType = type
    }

    fun setImageContent(type: Int, url: String) {
        imageUrl = url
        contentType = type
    }

    @SuppressLint("SetTextI18n")
    fun setChoice(no: String) {
        tvExerciseNo.text = no
    }

    /**
     * Hides every content view and the result mark and restores the normal background; the next
     * onMeasure shows the views for the current type again.
     */
    fun resetChoiceState() {
        tvExerciseQuestion.visibility = View.GONE
        imgExerciseCover.visibility = View.GONE
        waveView.visibility = View.GONE
        tvExerciseCheck.visibility = View.GONE
        imgAudioPlay.visibility = View.GONE
        waveView.stop()
        choiceView.background = ContextCompat.getDrawable(context, R.drawable.bg_exercise_choice_normal)
    }

    /**
     * The result mark stays across remeasures until resetChoiceState is called from outside, since
     * onMeasure does nothing while the mark is visible.
     */
    fun showCorrectState() {
        tvExerciseCheck.visibility = View.VISIBLE
        choiceView.background = ContextCompat.getDrawable(context, R.drawable.bg_exercise_choice_right)
        tvExerciseCheck.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_option_right))
    }

    fun showWrongState() {
        choiceView.background = ContextCompat.getDrawable(context, R.drawable.bg_exercise_choice_wrong)
        tvExerciseCheck.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_option_wrong))
        tvExerciseCheck.visibility = View.VISIBLE
    }

    fun setTextContent(type: Int, text: String, style: Int) {
        questionText = text
        choiceStyle = style
        contentType = type
    }

    interface IOptionListener {
        fun onAudioClick(optionView: ExampleOptionView)
        fun onChoiceClick(optionView: ExampleOptionView)
    }

}
