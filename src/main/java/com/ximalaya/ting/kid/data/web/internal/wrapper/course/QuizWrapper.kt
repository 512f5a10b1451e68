/*
 * Turns a quiz response (message, return code and a list of question rows) into a domain Quiz. The
 * outer wrapper takes the quiz's resource id from the first row and converts all rows into
 * questions through BaseWrapper.bulkConvert. Each row parses its JSON-encoded selections string
 * with the shared Gson instance into Selection objects, which become the question's options. A row
 * throws GenericException when its question type or cover type is not supported.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.course

import com.google.gson.reflect.TypeToken
import com.ximalaya.ting.kid.data.web.internal.request.ResponseHandler
import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible
import com.ximalaya.ting.kid.domain.exception.GenericException
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.course.Quiz
import java.lang.reflect.Type

data class QuizWrapper(
    val msg: String = "",
    val ret: Long = 0L,
    val data: List<Item> = emptyList()
) : Convertible<Quiz?> {

    override fun convert(): Quiz? {
        // An empty list gives null rather than an exception; otherwise the test, album and unit
        // ids are read from the first row only, and later rows' ids are not compared.
        return if (data.isEmpty()) {
            null
        } else {
            Quiz(
                ResId(ResId.RES_TYPE_QUIZ, data[0].testId, data[0].albumId, data[0].unitId),
                BaseWrapper.bulkConvert(data)
            )
        }
    }

    data class Item(
        val testId: Long = 0,
        val albumId: Long = 0,
        val unitId: Long = 0,
        private val sortIndex: Long = 0,
        private val coverType: Long = 0,
        private val questionType: Long = 0,
        private val coverContent: String = "",
        private val question: String = "",
        private val answerDesc: String = "",
        private val selections: String = ""
    ) : Convertible<Quiz.Question> {

        override fun convert(): Quiz.Question {
            // The anonymous TypeToken subclass keeps the generic List<Selection> type despite
            // erasure, so Gson builds Selection objects instead of maps.
            val listType: Type = object : TypeToken<List<Selection>>() {}.type
            val options = ResponseHandler.gson.fromJson<List<Selection>>(selections, listType)
            // Parsing runs before this check, so a malformed selections string fails first even on
            // a row this line would reject.
            if (questionType != 1L) throw GenericException()
            // Cover type 0 builds a text-only question, 1 builds an ImageQuestion that also
            // carries coverContent, and any other value throws.
            return when (coverType) {
                0L -> {
                    Quiz.SimpleQuestion(
                        sortIndex,
                        question,
                        BaseWrapper.bulkConvert(options),
                        answerDesc
                    )
                }
                1L -> {
                    Quiz.ImageQuestion(
                        sortIndex,
                        coverContent,
                        question,
                        BaseWrapper.bulkConvert(options),
                        answerDesc
                    )
                }
                else -> {
                    throw GenericException()
                }
            }
        }

    }

    data class Selection(
        private val sort: String = "",
        val info: String = "",
        val right: Boolean = false
    ) : Convertible<Quiz.Question.Option> {
        override fun convert(): Quiz.Question.Option {
            // The sort label, text and correctness flag pass through unchanged.
            return Quiz.Question.Option(sort, info, right)
        }

    }
}
