/*
 * Builds the request items used to submit quiz answers.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.course

import com.ximalaya.ting.kid.domain.model.course.Quiz

/**
 * 提交答案的数据流
 */
data class PostAnswersData(
    val sortIndex: Long,
    val choose: String
) {
    companion object {
        /**
         * Keeps the answer order and maps each answer's index and label to sortIndex and choose;
         * an empty input gives an empty list.
         */
        fun toPostAnswerData(answers: List<Quiz.Answers.Answer>): List<PostAnswersData> = arrayListOf<PostAnswersData>().apply {
            answers.forEach {
                add(PostAnswersData(it.index, it.label))
            }
        }
    }
}
