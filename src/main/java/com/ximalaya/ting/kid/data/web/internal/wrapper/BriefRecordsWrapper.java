/*
 * Plain holder for a baby's brief records under a user. Each entry has a type, item id and track
 * id, and no conversion is done.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import java.util.List;

public class BriefRecordsWrapper {

    public long babyId;
    public long uid;
    public List<BriefRecordWrapper> albumIdList;

    public static class BriefRecordWrapper {
        public int type;
        public long itemId;
        public long trackId;
    }
}
