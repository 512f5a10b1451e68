/*
 * Shows one choice question: a topic view above and a row of option views built from the
 * question's answer list. showQuestion stores the question, reopens choosing, rebuilds the row and
 * fades the view in. Option clicks pass through a shared gate flag to choiceListener, and a choice
 * click closes the gate until the next showQuestion. Options removed from the row are reset and
 * kept on a stack for reuse. showRightAnswer reads the stored question, so it needs showQuestion
 * to have run first.
 */
package com.ximalaya.ting.kid.widget.example

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.domain.model.example.ExampleChoice
import com.ximalaya.ting.kid.domain.model.example.ExampleConst
import com.ximalaya.ting.kid.domain.model.example.ExampleQuestion
import com.ximalaya.ting.kid.widget.RoundCornerImageView
import com.ximalaya.ting.kid.widget.example.base.IExampleAudioCtl
import java.util.Stack

class ExampleChoiceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Set only by showQuestion; reading it earlier, as in showRightAnswer, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var curQues: ExampleQuestion

    /**
     * Both animators drive this view's alpha for 150 ms, so fadeOut and fadeIn each cancel the
     * other before starting.
     */
    private val outAnim by lazy {
        ObjectAnimator.ofFloat(
            this,
            "alpha",
            *floatArrayOf(1.0f, 0.0f)
        ).setDuration(150)
    }

    private val inAnim by lazy {
        ObjectAnimator.ofFloat(
            this,
            "alpha",
            *floatArrayOf(0.0f, 1.0f)
        ).setDuration(150)
    }

    /**
     * Pool of detached option views, refilled by clearOptions and drained by getOptionView.
     */
    private val cacheChoiceViews: Stack<ExampleOptionView> = Stack()

    private var itemMargin = 0

    /**
     * Gate for option clicks: true after init and after each showQuestion, false after a choice or
     * disableChoosing.
     */
    private var choosable = false

    private val optionListener = object : ExampleOptionView.IOptionListener {
        override fun onAudioClick(exampleOptionView: ExampleOptionView) {
            if (!choosable) return
            // The tag is the IndexedValue set in showQuestion; the cast is unchecked because of
            // type erasure, and any other tag means nothing is forwarded.
            val indexedValue = exampleOptionView.tag as? IndexedValue<ExampleChoice>
            indexedValue?.let {
                val chooseIndex = it.index
                val chooseChoice = it.value
                choiceListener?.onChoiceAudioClick(
                    exampleOptionView,
                    chooseIndex,
                    chooseChoice
                )
            }
        }

        override fun onChoiceClick(exampleOptionView: ExampleOptionView) {
            if (!choosable) return
            // Closed before the tag is read, so any further tap on any option is ignored until
            // showQuestion reopens it.
            choosable = false
            val indexedValue = exampleOptionView.tag as? IndexedValue<ExampleChoice>
            indexedValue?.let {
                val chooseIndex = it.index
                val chooseChoice = it.value
                choiceListener?.onChoiceChoose(
                    exampleOptionView,
                    curQues,
                    chooseChoice,
                    chooseIndex
                )
            }
        }
    }

    var choiceListener: IChoiceListener? = null

    init {
        LayoutInflater.from(context).inflate(
            com.miroria.pad.tingkid.R.layout.view_example_exercise_choice,
            this,
            true
        )
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val padding = dpToPx(8f)
        setPadding(padding, padding, padding, padding)
        itemMargin = dpToPx(5f)
        // Options are clickable from the start, even before any question is shown.
        choosable = true

        findViewById<RoundCornerImageView>(R.id.imgExerciseCover).scaleType = ImageView.ScaleType.FIT_CENTER
    }

    private fun fadeOut() {
        if (inAnim.isRunning) inAnim.cancel()
        outAnim.start()
    }

    private fun dpToPx(dp: Float): Int =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp, context.resources.displayMetrics
        ).toInt()

    /**
     *  清空候选项
     */
    private fun clearOptions() {
        // Each child is reset and unhooked from optionListener before pooling, so a reused view
        // starts blank and a stale one cannot report clicks; the cast assumes the row holds only
        // option views.
        val childCount = findViewById<LinearLayout>(R.id.questionLayout).childCount
        if (childCount > 0) {
            for (index in 0 until childCount) {
                val optionView = findViewById<LinearLayout>(R.id.questionLayout).getChildAt(index) as ExampleOptionView
                optionView.resetChoiceState()
                optionView.exampleOptionListener = null
                cacheChoiceViews.push(optionView)
            }
        }
        findViewById<LinearLayout>(R.id.questionLayout).removeAllViews()
    }

    /**
     * Reuses the most recently pooled view first, creating a new one only when the pool is empty.
     */
    private fun getOptionView(): ExampleOptionView {
        return if (cacheChoiceViews.empty()) {
            ExampleOptionView(context)
        } else
            cacheChoiceViews.pop()
    }

    private fun fadeIn() {
        if (outAnim.isRunning) outAnim.cancel()
        inAnim.start()
    }

    fun disableChoosing() {
        choosable = false
    }

    fun showQuestion(index: Int, question: ExampleQuestion) {
        curQues = question
        choosable = true
        val questionType = question.questionType
        val exampleQuestion = question.question
        // The rebuild below runs synchronously, so the fadeIn at the end cancels this fade-out in
        // the same call.
        fadeOut()
        clearOptions()
        findViewById<ExampleTopicView>(R.id.exampleQuestionTopic).apply {
            setFollow(false)
            setTitle("题目")
            bindExample(
                questionType, exampleQuestion?.text, exampleQuestion?.picture, exampleQuestion?.audio
            )
            exampleTopicListener = topicListener
        }
        // Lets the listener take control of the topic's audio as soon as an audio-type topic is
        // shown.
        if (ExampleConst.hasAudio(questionType) && exampleQuestion != null) {
            choiceListener?.onTopicAudioShow(
                findViewById<ExampleTopicView>(R.id.exampleQuestionTopic),
                exampleQuestion.audio
            )
        }

        val answer = question.answer
        val choiceNum = answer?.size ?: 0
        answer!!.let {
            // Side margins shrink as options grow: with itemMargin 5 dp, 2 options get 15 dp each
            // side, 4 get 5 dp, 5 get none.
            val optionMarginLr = itemMargin * (5 - it.size)
            for (indexedValue in it.withIndex()) {
                val location = indexedValue.index
                val choice = indexedValue.value
                val optionView = getOptionView()
                // New views get width 0 and weight 1 so options share the row equally; reused
                // views keep their params and only their margins change.
                val layoutParams = if (null == optionView.layoutParams) {
                    (LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)).apply {
                        marginStart = optionMarginLr
                        marginEnd = optionMarginLr
                    }
                } else {
                    (optionView.layoutParams as LayoutParams).apply {
                        marginStart = optionMarginLr
                        marginEnd = optionMarginLr
                    }
                }
                optionView.setChoice(choice.selection)
                // This index-and-choice pair is what optionListener reads back on a click.
                optionView.tag = indexedValue

                // With 4 options all are centered; otherwise the first leans to the end and the
                // last to the start, pulling the group together. For 3 options that gives END,
                // CENTER_HORIZONTAL, START, and a single option gets END.
                if (choiceNum == 4) {
                    optionView.gravity = Gravity.CENTER_HORIZONTAL
                } else if (location == 0) {
                    optionView.gravity = Gravity.END
                } else if (location == choiceNum - 1) {
                    optionView.gravity = Gravity.START
                } else optionView.gravity = Gravity.CENTER_HORIZONTAL

                optionView.exampleOptionListener = optionListener

                // Only the first matching content kind is applied, checked as audio, then text,
                // then picture.
                if (ExampleConst.hasAudio(question.answerType)) {
                    optionView.setAudioContent(question.answerType)
                } else if (ExampleConst.hasText(question.answerType)) {
                    optionView.setTextContent(question.answerType, choice.text, choiceNum)
                } else if (ExampleConst.hasPic(question.answerType)) {
                    optionView.setImageContent(question.answerType, choice.picture)
                }
                findViewById<LinearLayout>(R.id.questionLayout).addView(optionView, layoutParams)
            }
        }
        fadeIn()
    }

    /**
     * Child order matches answer order because showQuestion adds options in that order, so the
     * answer index picks the child; only the first right choice is marked.
     */
    fun showRightAnswer() {
        val answer = curQues.answer
        answer!!.let {
            for (indexedValue in it.withIndex()) {
                val choice = indexedValue.value
                val location = indexedValue.index
                if (choice.right) {
                    if (location < findViewById<LinearLayout>(R.id.questionLayout).childCount) {
                        (findViewById<LinearLayout>(R.id.questionLayout).getChildAt(location) as ExampleOptionView).showCorrectState()
                        return
                    }
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only the pool is emptied; option views still in the row stay attached to it.
        cacheChoiceViews.clear()
    }

    private val topicListener = object : ExampleTopicView.ExampleTopicListener {
        override fun onAudioClick(exampleTopicView: ExampleTopicView, audioId: Long) {
            choiceListener?.onTopicAudioClick(
                findViewById<ExampleTopicView>(R.id.exampleQuestionTopic),
                audioId
            )
        }
    }

    /**
     * The audioCtrl arguments receive ExampleTopicView and ExampleOptionView instances here.
     */
    interface IChoiceListener {

        fun onTopicAudioShow(audioCtrl: IExampleAudioCtl, audioId: Long)

        fun onTopicAudioClick(audioCtrl: IExampleAudioCtl, audioId: Long)

        fun onChoiceAudioClick(
            audioCtrl: IExampleAudioCtl, chooseIndex: Int, chooseChoice: ExampleChoice
        )

        /**
         * Fired at most once per showQuestion, because the gate closes on the first choice.
         */
        fun onChoiceChoose(
            view: ExampleOptionView, question: ExampleQuestion,
            chooseChoice: ExampleChoice, chooseIndex: Int
        )

    }
}
