/*
 * Lets a quiz flow move to a view by index and direction and report when the quiz has finished.
 */
package com.ximalaya.ting.kid.fragment.course

interface ViewFlowSupport {
    fun select(index: Int, isForward: Boolean)

    fun onQuizFinish()
}
