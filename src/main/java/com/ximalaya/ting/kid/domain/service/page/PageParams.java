/*
 * Base for paged requests: stores page number and size, unchecked, in final fields.
 */
package com.ximalaya.ting.kid.domain.service.page;

public abstract class PageParams {

    public final int pageSize;
    public final int pageNum;

    public PageParams(int pageNum, int pageSize) {
        this.pageSize = pageSize;
        this.pageNum = pageNum;
    }
}
