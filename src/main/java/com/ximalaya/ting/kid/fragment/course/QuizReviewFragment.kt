/*
 * Shows a quiz read-only for review, starting at a given question index. It reads the quiz, its
 * answers and that index from the fragment arguments, and binds the answers keyed by each answer's
 * index. Its overrides turn on answer display and review, turn off editing, pop the back stack at
 * once on back, and tag analytics as an answer page.
 */
package com.ximalaya.ting.kid.fragment.course

import android.os.Bundle
import android.view.View
import com.ximalaya.ting.kid.analytics.Event
import com.ximalaya.ting.kid.domain.model.course.Quiz
import java.util.LinkedHashMap

class QuizReviewFragment : QuizFragment() {

    companion object

    /**
     * Keeps list order; if two answers share an index, the later one wins. Throws if the answer
     * list is null.
     */
    private fun mapAnswersByIndex(answers: Quiz.Answers): Map<Long, Quiz.Answers.Answer> {
        val map = LinkedHashMap<Long, Quiz.Answers.Answer>()
        for (i in 0 until answers.answers!!.size) {
            val answer = answers.answers!![i]
            map[answer.index] = answer
        }
        return map
    }

    override fun showsAnswers(): Boolean {
        return true
    }

    override fun isAnswerEditable(): Boolean {
        return false
    }

    override fun isReviewable(): Boolean {
        return true
    }

    private var currentIndex = 0

    override fun readArguments() {
        quiz = arguments!!.getParcelable("quiz")
        answers = arguments!!.getParcelable("answer")
        // getInt gives 0 when "index" is absent, so review then starts at the first question.
        currentIndex = arguments!!.getInt("index")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws here if the "answer" argument was missing.
        bindAnswers(quiz, mapAnswersByIndex(answers!!), currentIndex)
    }

    override fun onBackPressed(): Boolean {
        popBackImmediately()
        return true
    }

    override fun createPage(): Event.Page {
        return Event.Page().apply {
            page = "test-answer"
            // For example, a resource id of 42 gives pageId "42-answer".
            pageId = (quiz.resId.id.toString() + "-answer")
        }
    }
}
