/*
 * Static setter that stores a UserCoursesTask in UserCoursesFragment's package-visible
 * getUserCourse field; it can reach that field because both classes share a package.
 */
package com.ximalaya.ting.kid.fragment.course;

import com.ximalaya.ting.kid.domain.rx.course.UserCoursesTask;

public final class CourseFragmentInjector {
    public static void setUserCourseService(UserCoursesFragment fragment,
                                            UserCoursesTask userCourseService) {
        fragment.getUserCourse = userCourseService;
    }
}
