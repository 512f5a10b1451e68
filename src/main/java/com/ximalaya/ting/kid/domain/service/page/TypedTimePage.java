/*
 * Paged request for a type code within a start and end time; there is no ordering or range check
 * between the two times.
 */
package com.ximalaya.ting.kid.domain.service.page;

public class TypedTimePage extends PageParams {
    public final int type;
    public final long startTime;
    public final long endTime;

    public TypedTimePage(int type, long startTime, long endTime, int pageNum, int pageSize) {
        super(pageNum, pageSize);
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
