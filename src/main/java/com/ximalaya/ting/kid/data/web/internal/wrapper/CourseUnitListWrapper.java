/*
 * Response holder whose data is already a CourseUnitList; it adds nothing to BaseWrapper.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.course.CourseUnitList;

public class CourseUnitListWrapper extends BaseWrapper<CourseUnitList> {
}
