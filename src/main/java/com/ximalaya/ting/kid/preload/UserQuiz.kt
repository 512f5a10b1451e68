/*
 * Pairs a quiz with its answers, and the answers may be null.
 */
package com.ximalaya.ting.kid.preload

import com.ximalaya.ting.kid.domain.model.course.Quiz

data class UserQuiz(val quiz: Quiz, val answers: Quiz.Answers?)
