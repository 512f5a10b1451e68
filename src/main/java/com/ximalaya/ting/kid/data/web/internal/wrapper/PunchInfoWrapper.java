/*
 * Reads an album punch-in activity response and builds a domain PunchInfo from it. It parses the
 * start and end dates and derives three flags from signStatus. toPunchInfo refuses data that
 * carries no positive album id.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.userdata.PunchInfo;

import java.text.SimpleDateFormat;

public class PunchInfoWrapper extends BaseWrapper<PunchInfoWrapper.Data> {

    /**
     * toPunchInfo copies this pattern into a fresh SimpleDateFormat on each call and never parses
     * with this shared instance; SimpleDateFormat is not thread-safe.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd");

    public static class Data {
        public Signs albumSignDetail;
        public long querySignTime;
    }

    public static class Signs {
        /**
         * 签约的专辑Id
         */
        public long albumId;
        public int activityStatus;
        /**
         * 开始日期 yyyy/MM/dd
         */
        public String startTime;
        /**
         * 结束日期 yyyy/MM/dd
         */
        public String endTime;
        public int userProcessStatus;
        public int signStatus;
        public int needReadTime;

        public String albumCoverPath;

        public int albumType;
    }

    public PunchInfo toPunchInfo(long punchRecordId) throws Exception {

        // An albumId of 0 or less throws a checked Exception. A null albumSignDetail throws
        // NullPointerException here instead.
        if (data.albumSignDetail.albumId <= 0) {
            throw new Exception("no activity attached!");
        }

        // Both times stay Long.MAX_VALUE if parsing fails at once. If start parses but end fails,
        // start keeps its parsed millis and end stays MAX_VALUE.
        long startTime = Long.MAX_VALUE, endTime = Long.MAX_VALUE;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT.toPattern());
            startTime = sdf.parse(data.albumSignDetail.startTime).getTime();
            endTime = sdf.parse(data.albumSignDetail.endTime).getTime();
        } catch (Throwable e) {
            //ignored
        }

        // signStatus drives three flags: any value but 2 makes the first true, and only 1 makes
        // the next two true. For example, signStatus 0 yields true, false, false, and signStatus 2
        // yields false, false, false. Two further arguments are fixed at 0.
        return new PunchInfo(data.albumSignDetail.albumId,
                punchRecordId,
                data.albumSignDetail.albumCoverPath,
                data.albumSignDetail.activityStatus,
                data.albumSignDetail.signStatus != 2,
                data.albumSignDetail.signStatus == 1,
                data.albumSignDetail.signStatus == 1,
                0,
                data.albumSignDetail.userProcessStatus,
                0,
                data.albumSignDetail.needReadTime,
                data.querySignTime,
                startTime,
                endTime,
                data.albumSignDetail.albumType
        );
    }
}
