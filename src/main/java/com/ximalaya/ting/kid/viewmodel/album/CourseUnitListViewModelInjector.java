/*
 * Assigns CourseUnitListViewModel's package-private service field for injection code.
 */
package com.ximalaya.ting.kid.viewmodel.album;

import com.ximalaya.ting.kid.preload.CachedCourseUnitsTask;

public final class CourseUnitListViewModelInjector {

    public static void injectService(CourseUnitListViewModel instance,
                                     CachedCourseUnitsTask service) {
        instance.service = service;
    }
}
