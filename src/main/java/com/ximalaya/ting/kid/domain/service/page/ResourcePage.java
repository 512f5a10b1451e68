/*
 * Paged request for one resource id; values are stored as given, unchecked.
 */
package com.ximalaya.ting.kid.domain.service.page;

public class ResourcePage extends PageParams {
    public final long resourceId;

    public ResourcePage(long resourceId, int pageNum, int pageSize) {
        super(pageNum, pageSize);
        this.resourceId = resourceId;
    }
}
