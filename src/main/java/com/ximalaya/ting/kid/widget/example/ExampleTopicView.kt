/*
 * Renders one exercise prompt as a card whose body is one of three variants, picked from the type
 * flags given to bindExample: a picture with optional question text, a text-only panel, or an
 * animated sound wave. bindExample first hides all three content views, then lets one branch size
 * and reveal its own, so each bind starts from a clean state. The play button and a click anywhere
 * on the card both report the stored audio id to exampleTopicListener. The host then calls
 * playAudio and stopAudio, which start or stop the wave and switch the button between its disabled
 * and enabled looks. setFollow must be called before bindExample, because the follow flag is read
 * only while the content is sized during a bind.
 */
package com.ximalaya.ting.kid.widget.example

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader
import com.ximalaya.ting.kid.domain.model.example.ExampleConst
import com.ximalaya.ting.kid.widget.example.base.IExampleAudioCtl
import com.miroria.pad.tingkid.R
import kotlinx.android.synthetic.main.view_example_exercise_topic.view.*
import kotlin.math.min

class ExampleTopicView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), IExampleAudioCtl {

    var exampleTopicListener: ExampleTopicListener? = null
        set(value) {
            field = value
        }

    /**
     * Zero means no audio has been bound, and both click handlers ignore clicks in that state.
     */
    private var audioId: Long = 0
    /**
     * A whole-card click only counts while the play button is clickable, so tapping the card
     * during playback does nothing once playAudio has disabled the button.
     */
    private var rootClickListener = View.OnClickListener {
        if (audioId != 0L) {
            if (imgAudioPlay.isClickable) {
                exampleTopicListener?.onAudioClick(this, audioId)
            }
        }
    }
    private var audioImgClickListener = View.OnClickListener {
        if (audioId != 0L) {
            exampleTopicListener?.onAudioClick(this, audioId)
        }
    }
    /**
     * Set by setFollow; it changes the content sizes and text padding chosen in bindCover and
     * showTextOnly.
     */
    private var isFollow = false

    init {
        // The layout is inflated with attach set to true, so the synthetic view references used
        // below resolve to the children just added.
        LayoutInflater.from(context).inflate(R.layout.view_example_exercise_topic, this, true)
        imgAudioPlay.setOnClickListener(audioImgClickListener)
        setOnClickListener(rootClickListener)
        tvExerciseQuestion.maxWidth = maxWidth
        imgExerciseCover.scaleType = ImageView.ScaleType.FIT_CENTER
    }

    /**
     * Gives the wave a fixed 80dp height and a 320dp width capped at this layout's max width; at
     * density 2.0 that is 640px unless maxWidth is smaller.
     */
    private fun layoutWave() {
        val lp = waveView.layoutParams
        lp.width = min(dpToPx(320f), maxWidth)
        lp.height = dpToPx(80f)
        waveView.layoutParams = lp
        waveView.visibility = View.VISIBLE
    }

    /**
     * Scales dp by the display density and truncates toward zero, so 4.5px becomes 4.
     */
    private fun dpToPx(f: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f, context.resources.displayMetrics).toInt()
    }

    /**
     * Picture variant: a 240x124dp cover, loaded through GlideImageLoader with a fallback drawable
     * on error, shown above the question text when there is any.
     */
    private fun bindCover(question: String?, cover: String?) {
        imgExerciseCover.visibility = View.VISIBLE

        val lp = imgExerciseCover.layoutParams
        lp.width = dpToPx(240f)
        lp.height = dpToPx(124f)
        imgExerciseCover.layoutParams = lp
        imgExerciseCover.isSelected = true
        imgExerciseCover.setRadius(dpToPx(24f).toFloat())
        if (!TextUtils.isEmpty(cover)) {
            val build = GlideImageLoader.forContext(imgExerciseCover.context)
            build.setUrl(cover)
            build.error(R.drawable.pic_default_class_selected)
            build.into(imgExerciseCover)
            imgExerciseCover.visibility = View.VISIBLE
        } else {
            // An empty cover url clears the image, so a picture from an earlier bind does not stay
            // on screen.
            imgExerciseCover.setImageDrawable(null)
        }
        // With no question text, only the cover shows and the content box wraps it.
        if (question.isNullOrEmpty()) {
            setBackgroundResource(R.drawable.bg_exercise_topic_white)
            tvExerciseQuestion.visibility = View.GONE

            val lpContent = llContent.layoutParams
            lpContent.width = ViewGroup.LayoutParams.WRAP_CONTENT
            lpContent.height = ViewGroup.LayoutParams.WRAP_CONTENT
            llContent.layoutParams = lpContent
        } else {
            setBackgroundResource(R.drawable.bg_exercise_topic_white)
            val lpContent = llContent.layoutParams
            lpContent.width = ViewGroup.LayoutParams.WRAP_CONTENT
            // In follow mode the content is fixed at 260dp tall and the text has no bottom
            // padding; otherwise the content wraps and the text gets 10dp of padding above and
            // below.
            lpContent.height = if (isFollow) dpToPx(260f) else ViewGroup.LayoutParams.WRAP_CONTENT
            llContent.layoutParams = lpContent
            tvExerciseQuestion.text = question
            tvExerciseQuestion.setPadding(tvExerciseQuestion.paddingLeft, dpToPx(10f),
                    tvExerciseQuestion.paddingRight, if (isFollow) 0 else dpToPx(10f))
            tvExerciseQuestion.gravity = Gravity.CENTER_HORIZONTAL
            tvExerciseQuestion.visibility = View.VISIBLE

        }
    }

    private fun hideContent() {
        waveView.visibility = View.GONE
        tvExerciseQuestion.visibility = View.GONE
        imgExerciseCover.visibility = View.GONE
    }

    /**
     * Text-only variant: the content box gets a fixed size, 240x260dp in follow mode or 500x124dp
     * otherwise, and the question is centered in it with no vertical padding.
     */
    private fun showTextOnly(question: String?) {
        imgExerciseCover.visibility = View.GONE
        val lpContent = llContent.layoutParams
        lpContent.width = dpToPx(if (isFollow) 240f else 500f)
        lpContent.height = dpToPx(if (isFollow) 260f else 124f)
        llContent.layoutParams = lpContent
        tvExerciseQuestion.text = question
        tvExerciseQuestion.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        tvExerciseQuestion.setPadding(tvExerciseQuestion.paddingLeft, 0, tvExerciseQuestion.paddingRight, 0)
        tvExerciseQuestion.visibility = View.VISIBLE
    }

    /**
     * A null audioId keeps the id from the previous bind instead of clearing it. The picture check
     * runs first, so a type that reports both picture and text goes through bindCover, and a type
     * that reports neither falls back to the wave.
     */
    fun bindExample(type: Int, question: String?, cover: String?, audioId: Long?) {
        hideContent()
        if (audioId != null) {
            this.audioId = audioId
        }
        if (ExampleConst.hasAudio(type)) {
            imgAudioPlay.visibility = View.VISIBLE
        } else {
            imgAudioPlay.visibility = View.GONE
        }
        when {
            ExampleConst.hasPic(type) -> {
                bindCover(question, cover)
            }
            ExampleConst.hasText(type) -> {
                setBackgroundResource(R.drawable.bg_exercise_topic)
                showTextOnly(question)
            }
            else -> {
                setBackgroundResource(R.drawable.bg_exercise_topic)
                layoutWave()
            }
        }
    }

    /**
     * Selected gives the button its disabled look, and turning off clickable also makes
     * rootClickListener ignore card clicks.
     */
    override fun disableImgAudio() {
        imgAudioPlay.isSelected = true
        imgAudioPlay.isClickable = false
    }

    override fun enableImgAudio() {
        imgAudioPlay.isSelected = false
        imgAudioPlay.isClickable = true
    }

    fun setFollow(follow: Boolean) {
        isFollow = follow
    }

    /**
     * Only the wave variant makes waveView visible, so the animation starts only when that variant
     * is bound.
     */
    override fun playAudio() {
        if (waveView.visibility == View.VISIBLE) {
            waveView.start()
        }
        disableImgAudio()
    }

    fun setTitle(text: String) {
        tvExerciseTitle.text = text
    }

    interface ExampleTopicListener {
        fun onAudioClick(view: ExampleTopicView, audioId: Long)
    }

    /**
     * Can be called when nothing is playing: the wave's stop does nothing unless it is running,
     * and the button is re-enabled either way.
     */
    override fun stopAudio() {
        waveView.stop()
        enableImgAudio()
    }
}
