/*
 * Shows a quiz in review mode over a saved set of answers, starting at a chosen page. Arguments
 * fill the inherited quiz and answers fields, the answers are keyed by question index, and the
 * pages are shown once the view exists.
 */
package com.ximalaya.ting.kid.fragment.course

import android.os.Bundle
import android.view.View

import com.ximalaya.ting.kid.analytics.Event
import com.ximalaya.ting.kid.domain.model.course.Quiz

class QuizAnswerFragment : QuizFragment() {
    private var selectedIndex = 0

    override fun readArguments() {
        // The quiz argument is required; the answers may be absent here, but mapAnswersByIndex
        // later throws without them.
        quiz = this.arguments?.getParcelable<Quiz>("quiz")!!
        answers = getArguments()?.getParcelable<Quiz.Answers>("answer")
        selectedIndex = getArguments()?.getInt("index")!!
    }

    override fun getCurPage2(): Event.Page {
        val page = Event.Page()
        page.setPage("test-answer")
        page.setPageId(quiz!!.resId.id.toString() + "-answer")
        return page
    }

    /**
     * Keys each answer by its index in list order, so a repeated index keeps the last answer; null
     * answers or a null list throw.
     */
    private fun mapAnswersByIndex(answers: Quiz.Answers?): MutableMap<Long, Quiz.Answers.Answer> {
        val answerMap = LinkedHashMap<Long, Quiz.Answers.Answer>()
        for (answer in answers!!.answers!!) {
            answerMap[answer.index] = answer
        }
        return answerMap
    }

    override fun shouldShowLoading(): Boolean {
        return false
    }

    override fun isInteractive(): Boolean {
        return true
    }

    override fun isReviewMode(): Boolean {
        return true
    }

    /**
     * Always consumes back and leaves through popBack2.
     */
    override fun onBackPressed(): Boolean {
        popBack2()
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showQuizPages(quiz, mapAnswersByIndex(answers), selectedIndex)
    }
}
