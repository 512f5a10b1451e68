/*
 * Response holder whose data is already a CourseUnit; it adds nothing to BaseWrapper.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.course.CourseUnit;

public class CourseUnitDetailWrapper extends BaseWrapper<CourseUnit> {
}
