package com.ximalaya.ting.kid.data.web.internal.wrapper;

import java.util.List;

/**
 * Request body that merges several play records of one child into the server history. Plain data
 * with no convert.
 */
public class BulkPlayRecord {

    public long uid;
    public long babyId;
    public List<PlayRecordWrapper> recordList;
}
