/*
 * Displays one quiz question with its options, an optional image, the answer analysis and
 * navigation buttons. bindQuestion must run first: it stores the question and the total count,
 * sets button labels and enabled states, fills OptionsView and clears answer. A tap on an option
 * travels from OptionsView through onOptionClicked to onOptionSelectListener. Setting answer calls
 * refreshViews, which reveals the analysis, the correct label and the error tip. Navigation goes
 * through viewFlowSupport using the zero-based question.position.
 */
package com.ximalaya.ting.kid.widget.course

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ximalaya.ting.kid.domain.model.course.Quiz
import com.ximalaya.ting.kid.fragment.course.ViewFlowSupport
import com.ximalaya.ting.kid.util.ViewUtils
import com.miroria.pad.tingkid.R

class QuestionView(context: Context, attributeSet: AttributeSet?) :
    RelativeLayout(context, attributeSet), OptionsView.OnOptionClickListener {

    var answer: Quiz.Answers.Answer? = null
        set(value) {
            field = value
            refreshViews()
        }

    /**
     * Chooses which controls appear once the question is answered: false shows btnNext and true
     * shows grpAction. It is read only in refreshViews, so it must be changed before answer is
     * assigned.
     */
    var review = false

    /**
     * Total number of questions, compared with the zero-based position to detect the last
     * question.
     */
    private var questionCount = 0

    /**
     * The answer setter and every button handler read this, so bindQuestion has to run before
     * answer is set or any button is tapped.
     */
    private lateinit var question: Quiz.Question

    lateinit var viewFlowSupport: ViewFlowSupport

    /**
     * Like viewFlowSupport, this must be assigned by the owner before the first tap.
     */
    lateinit var onOptionSelectListener: OnOptionSelectListener

    init {
        LayoutInflater.from(context).inflate(R.layout.view_question, this)
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        findViewById<OptionsView>(R.id.options).onOptionClickListener = this
        findViewById<Button>(R.id.btnNext).setOnClickListener { onNextClick(this, it) }
        findViewById<Button>(R.id.btnBackForward).setOnClickListener { onBackClick(this, it) }
        findViewById<Button>(R.id.btnForward).setOnClickListener { onForwardClick(this, it) }
    }

    private fun onNextClick(questionView: QuestionView, view: View) {
        // For example, with 5 questions at position 3, the test 5 > 4 moves to position 4; at
        // position 4, 5 > 5 fails and the quiz finishes.
        if (questionView.questionCount > questionView.question.position + 1) {
            questionView.viewFlowSupport.select(questionView.question.position + 1, true)
        } else {
            // 当前为最后一题，点击完成答题
            questionView.viewFlowSupport.onQuizFinish()
        }
    }

    private fun onBackClick(questionView: QuestionView, view: View) {
        // Positions 1 and 0 both lead to select(0); from position 0 this reselects the current
        // question.
        if (questionView.question.position > 1) {
            questionView.viewFlowSupport.select(questionView.question.position - 1, false)
        } else {
            questionView.viewFlowSupport.select(0, false)
        }
    }

    private fun onForwardClick(questionView: QuestionView, view: View) {
        if (questionView.questionCount > questionView.question.position + 1) {
            questionView.viewFlowSupport.select(questionView.question.position + 1, true)
        } else {
            // At the last question this reselects the same position.
            questionView.viewFlowSupport.select(questionView.question.position, true)
        }
    }

    /**
     * Treats no answer, or an answer whose label matches no option, as correct, so the error tip
     * stays hidden.
     */
    private fun isAnswerCorrect(): Boolean {
        return if (answer != null) {
            val option = question.options.run {
                var t: Quiz.Question.Option? = null
                for (option in this) {
                    if (option.label == answer!!.label) {
                        t = option
                        break
                    }
                }
                t
            } ?: return true
            option.isAnswer
        } else {
            true
        }
    }

    private fun refreshViews() {
        // The local copy shadows the lateinit property, so it is read only once.
        val question = question
        findViewById<TextView>(R.id.txtIndex).text = String.format(
            resources.getString(R.string.fmt_question_index),
            question.position + 1
        )
        findViewById<TextView>(R.id.txtQuestion).text = String.format(
            resources.getString(R.string.fmt_question_title),
            question.position + 1,
            questionCount,
            question.question
        )
        findViewById<TextView>(R.id.txtAnalysis).text = question.analysis
        // Shows the label of the first option marked isAnswer; if none is marked, the text is
        // cleared to null.
        findViewById<TextView>(R.id.txtAnswer).text =
            question.options.firstOrNull { it.isAnswer }?.label
        val isCorrect = isAnswerCorrect()

        findViewById<TextView>(R.id.lblErrorTips).visibility = if (isCorrect) GONE else VISIBLE

        if (answer != null) {
            findViewById<LinearLayout>(R.id.grpAnswer).visibility = VISIBLE
            findViewById<Button>(R.id.btnNext).visibility = if (review) INVISIBLE else VISIBLE
            // Once answered, review decides which one of btnNext and grpAction is visible.
            findViewById<LinearLayout>(R.id.grpAction).visibility = if (!review) INVISIBLE else VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.grpAnswer).visibility = INVISIBLE
            findViewById<Button>(R.id.btnNext).visibility = INVISIBLE
            findViewById<LinearLayout>(R.id.grpAction).visibility = INVISIBLE
        }
        // Passes the answer down so the rows switch states and stop forwarding taps.
        findViewById<OptionsView>(R.id.options).answer = answer

        requestLayout()
    }

    fun scrollToTop() {
        ViewUtils.scrollToBottom(findViewById<NestedScrollView>(R.id.scrollView))
    }

    fun bindQuestion(question: Quiz.Question, questionCount: Int) {
        this.question = question
        this.questionCount = questionCount
        findViewById<Button>(R.id.btnNext).setText(
            if (question.position == questionCount - 1) {
                R.string.lbl_complete_quiz
            } else {
                R.string.lbl_next_question
            }
        )
        findViewById<Button>(R.id.btnBackForward).isEnabled = (question.position != 0)
        findViewById<Button>(R.id.btnForward).isEnabled = (question.position != questionCount - 1)
        // The image loads only for a non-empty imagePath; otherwise the container still shows, and
        // the ImageView keeps whatever it last displayed.
        if (question is Quiz.ImageQuestion) {
            findViewById<FrameLayout>(R.id.imageContainer).visibility = VISIBLE
            val qImage = question as Quiz.ImageQuestion
            if (!TextUtils.isEmpty(qImage.imagePath)) {
                Glide.with(findViewById<ImageView>(R.id.image).context)
                    .load(qImage.imagePath)
                    .apply(RequestOptions().centerInside())
                    .into(findViewById<ImageView>(R.id.image))
            }
        } else {
            findViewById<FrameLayout>(R.id.imageContainer).visibility = GONE
        }
        findViewById<OptionsView>(R.id.options).setData(question.options)
        // Setting answer runs refreshViews, which needs the question and questionCount assigned
        // above.
        answer = null
    }

    override fun onOptionClicked(option: Quiz.Question.Option) {
        onOptionSelectListener.onOptionSelected(this, question, option)
    }

    interface OnOptionSelectListener {
        fun onOptionSelected(
            questionView: QuestionView,
            question: Quiz.Question,
            option: Quiz.Question.Option
        )
    }
}
