/*
 * Paged list of CourseUnit with public page number, total, page size and data fields.
 */
package com.ximalaya.ting.kid.domain.model.course;

import java.util.List;

public class CourseUnitList {

    public int currentPage;
    public int totalSize;
    public int pageSize;
    public List<CourseUnit> dataList;

    public CourseUnitList() {
    }
}
