/*
 * Paged request adding a sort code and a long anchor; values are stored unchecked.
 */
package com.ximalaya.ting.kid.domain.service.page;

public class SortedPage extends PageParams {
    public final int sort;
    public final long anchor;

    public SortedPage(int sort, long anchor, int pageNum, int pageSize) {
        super(pageNum, pageSize);
        this.sort = sort;
        this.anchor = anchor;
    }

}
