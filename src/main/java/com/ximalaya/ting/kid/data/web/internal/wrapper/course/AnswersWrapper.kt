/*
 * Holds a course answers response with a message, a return code and optional data, whose answer
 * string is parsed by Gson into items on every read of the answers property. Each item converts
 * into a quiz answer.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.course

import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.ximalaya.ting.kid.data.web.internal.request.ResponseHandler
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible
import com.ximalaya.ting.kid.domain.model.course.Quiz

data class AnswersWrapper(
    val msg: String = "",
    val ret: Long = 0,
    val data: Data? = null
) {

    data class Data(
        val answer: String = "",
        val stars: Int = 0
    ) {

        // The answer field holds a JSON array of items
        val answers: List<Item>?
            get() =
                if (TextUtils.isEmpty(answer)) {
                    // An empty answer gives null, not an empty list.
                    null
                } else {
                    // The anonymous TypeToken keeps the generic List<Item> type, so Gson builds
                    // Item objects rather than untyped maps.
                    val type = object : TypeToken<List<Item>>() {}.type
                    ResponseHandler.gson.fromJson<List<Item>>(answer, type)
                }

    }

    data class Item(
        val sortIndex: Long = 0,
        val choose: String = ""
    ) : Convertible<Quiz.Answers.Answer> {

        /**
         * Passes sortIndex and choose in order to the Answer constructor.
         */
        override fun convert() = Quiz.Answers.Answer(sortIndex, choose)

    }

}
