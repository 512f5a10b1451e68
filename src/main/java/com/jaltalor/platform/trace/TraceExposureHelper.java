/*
 * Static helpers that report content exposures through TraceReporter.reportWithItem. Each logs its
 * arguments with JaltalorLog.debug, then fills a TraceParams with id, title, time and, in most
 * cases, origin. It then sends those pairs under a fixed TraceEventId with no item. TraceReporter
 * drops events until init has run, so calls made earlier log but send nothing.
 */
package com.jaltalor.platform.trace;

import android.text.TextUtils;

import com.jaltalor.platform.utils.JaltalorLog;

/**
 * 曝光上报事件帮助类。
 */
public class TraceExposureHelper {

    /**
     * 成长课程曝光上报。
     */
    public static void exposureGrowthCourse(String albumId, String title, long time, String origin) {
        JaltalorLog.debug("TraceExposureHelper", "exposureGrowthCourse() called with: albumId = [" + albumId + "], albumTitle = [" + title + "], time = [" + time
                + "], origin = [" + origin + "]");
        // Inside reportWithItem the event id becomes the page name, not a plain event id.
        TraceEventId event = TraceEventId.EXPOSURE_GROWTH_COURSE;
        TraceParams params = new TraceParams();
        params.putString("id", albumId);
        params.putString("origin", origin);
        params.putLong("time", time);
        params.putString("title", title);
        // Passing null as item means no item key is added.
        TraceReporter.reportWithItem(event, null, params.toPairArray());
    }

    /**
     * 绘本专题上报。
     */
    public static void exposurePicBookSubject(String albumId, String albumTitle, long time, String origin) {
        JaltalorLog.debug("TraceExposureHelper", "exposurePicBook() called with: albumId = [" + albumId + "], albumTitle = [" + albumTitle + "], time = [" + time + "], origin = [" + origin + "]");
        TraceEventId event = TraceEventId.EXPOSURE_PIC_BOOK_SUBJECT;
        TraceParams params = new TraceParams();
        params.putString("id", albumId);
        // Here time goes in as its decimal text, so 1500 becomes "1500", while the album, growth
        // and subject-name helpers use putLong.
        params.putString("time", String.valueOf(time));
        params.putString("title", albumTitle);
        params.putString("origin", origin);
        TraceReporter.reportWithItem(event, null, params.toPairArray());
    }

    /**
     * 阅读绘本上报。
     */
    public static void exposureReadAlbum(String albumId, String albumTitle, long time) {
        JaltalorLog.debug("TraceExposureHelper", "exposurePicBook() called with: albumId = [" + albumId + "], albumTitle = [" + albumTitle + "], time = [" + time + "]");
        // This event carries no origin key.
        TraceEventId event = TraceEventId.EXPOSURE_READ_ALBUM;
        TraceParams params = new TraceParams();
        params.putString("id", albumId);
        params.putString("time", String.valueOf(time));
        params.putString("title", albumTitle);
        TraceReporter.reportWithItem(event, null, params.toPairArray());
    }

    /**
     * 专辑曝光统计。
     *
     * @param albumId    专辑id
     * @param albumTitle 专辑标题
     * @param time   上报的 time 字段
     * @param origin     曝光该内容时所在的页面名称（曝光来源）
     */
    public static void exposureAlbumNoStyle(String albumId, String albumTitle, long time, String origin) {
        // Sends the same EXPOSURE_ALBUM event as exposureAlbum, with an empty string for style.
        exposureAlbum(albumId, albumTitle, time, origin, "");
    }

    /**
     * 带卡片样式的专辑曝光统计。
     */
    public static void exposureAlbum(String albumId, String albumTitle, long time, String origin, String style) {
        JaltalorLog.debug("TraceExposureHelper", "exposureAlbum() called with: albumId = [" + albumId + "], albumTitle = [" + albumTitle + "], time = [" + time
                + "], origin = [" + origin + "], cardStyle = [" + style + "]");
        TraceEventId event = TraceEventId.EXPOSURE_ALBUM;
        TraceParams params = new TraceParams();
        params.putString("id", albumId);
        params.putString("origin", origin);
        params.putLong("time", time);
        params.putString("title", albumTitle);
        params.putString("style", style);
        TraceReporter.reportWithItem(event, null, params.toPairArray());
    }

    /**
     * 专题名称本身曝光，id 为空时按空串上报。
     *
     * @param subjectId   专题id
     * @param subjectName 专题标题
     * @param time    上报的 time 字段
     * @param origin      页面的名称|曝光栏目
     */
    public static void exposureSubjectName(String subjectId, String subjectName, long time, String origin) {
        JaltalorLog.debug("TraceExposureHelper", "exposureSubjectName() called with: subjectId = [" + subjectId + "], subjectName = [" + subjectName + "], time = [" + time + "], origin = [" + origin + "]");
        // TextUtils.isEmpty is true for both null and "", so a null id is turned into an empty
        // string before it is put.
        subjectId = TextUtils.isEmpty(subjectId) ? "" : subjectId;
        TraceEventId event = TraceEventId.EXPOSURE_SUBJECT_NAME;
        TraceParams params = new TraceParams();
        params.putString("title", subjectName);
        params.putString("id", subjectId);
        params.putString("origin", origin);
        params.putLong("time", time);
        TraceReporter.reportWithItem(event, null, params.toPairArray());
    }
}
