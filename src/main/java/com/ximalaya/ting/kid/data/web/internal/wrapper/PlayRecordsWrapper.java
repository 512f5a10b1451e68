package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.data.database.model.PlayRecordM;

import java.util.List;

/**
 * The server's play history; each entry is read straight into a stored row.
 */
public class PlayRecordsWrapper extends BaseWrapper<PlayRecordsWrapper.Data> {

    public static class Data {
        public List<PlayRecordM> content;
    }
}
