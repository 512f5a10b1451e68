package com.ximalaya.ting.kid.domain.model.course

/**
 * 课程热词: a hot entry on the course list, opened through action.
 */
data class CourseHotItem(
        val courseId: Long,
        val albumId: Long,
        val action: String,
        val type: Int,
        val coverPath: String,
        val location: Int,
        val title: String,
        val showType: Int,
        val dataType: String,
        val dataTypeId: Int
)
