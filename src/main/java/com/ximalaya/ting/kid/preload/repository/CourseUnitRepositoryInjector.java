/*
 * Sets the injected CourseUnitsTask on a repository; the class must stay in this package because
 * the field is package-private.
 */
package com.ximalaya.ting.kid.preload.repository;

import com.ximalaya.ting.kid.domain.rx.course.CourseUnitsTask;

public final class CourseUnitRepositoryInjector {

    public static void setCourseUnitService(CourseUnitRepository injectionTarget, CourseUnitsTask courseUnitService) {
        injectionTarget.courseUnitService = courseUnitService;
    }
}
