/*
 * Receives a course that was chosen from a course list.
 */
package com.ximalaya.ting.kid.fragment.course

import com.ximalaya.ting.kid.domain.model.course.Course

interface OnCourseClickListener {
    fun onCourseClick(course: Course)
}
