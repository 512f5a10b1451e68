package com.jaltalor.platform.http.bean.qiwu;

public class SubAuth {
    private String id;
    private String businessId;
    private String phone;
    private String appChannel;
    /**
     * createTime is an array of longs, not a single value; only id and businessId have getters.
     */
    private long[] createTime;

    public String getId() {
        return id;
    }

    public String getBusinessId() {
        return businessId;
    }
}
