package com.ximalaya.ting.kid.domain.model.course

import java.util.Collections

/**
 * 课程信息封装类
 */
class GrowthCoursePage(

    /**
     * 当前页
     */
    val currentPage: Int,

    /**
     * 每页数量
     */
    val pageSize: Int,

    /**
     * 总数量
     */
    val totalSize: Int,

    /**
     * 是否最后一页
     */
    val isLast: Boolean,

    var courses: List<Course> = Collections.emptyList()
)
