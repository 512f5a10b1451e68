/*
 * Immutable banner entry for a home column: type, jump action, image address, optional video data
 * and two tracking values, all set once in the constructor. deepCopy builds a second Banner with
 * its own VideoObject, so edits to the copy's mutable video fields do not reach the original.
 */
package com.ximalaya.ting.kid.domain.model.column;

import java.io.Serializable;

public class Banner implements ColumnItem, Serializable, Cloneable {

    /**
     * 按钮跳转行为
     */
    public final String action;

    /**
     * 图片地址
     */
    public final String imageUrl;


    /**
     * 视频对象
     */
    public final VideoObject videoObject;

    /**
     * 数据埋点
     */
    public final long dataTrackId;

    /**
     * 数据埋点
     */
    public final String dataTrackType;

    /**
     * Codes for the type field.
     */
    public static final int TYPE_PNG   = 1;
    public static final int TYPE_GIF   = 2;
    public static final int TYPE_VIDEO = 3;

    /**
     * banner类型
     */
    public final int type;

    public Banner(
            int type,
            String action,
            String imageUrl,
            VideoObject videoObject,
            long dataTrackId,
            String dataTrackType
    ) {
        this.type = type;
        this.action = action;
        this.imageUrl = imageUrl;
        this.videoObject = videoObject;
        this.dataTrackId = dataTrackId;
        this.dataTrackType = dataTrackType;
    }

    /**
     * Mutable video details: duration and record id. This is the one part of a Banner that
     * deepCopy recreates instead of sharing.
     */
    public static class VideoObject implements Serializable {
        public int duration;
        public long recordId;
    }


    /**
     * Strings are shared because they are immutable, and a null videoObject stays null in the
     * copy. A null banner argument throws NullPointerException on the first field read.
     */
    public static Banner deepCopy(Banner banner) {
        VideoObject videoObject = null;
        if (banner.videoObject != null) {
            videoObject = new VideoObject();
            videoObject.duration = banner.videoObject.duration;
            videoObject.recordId = banner.videoObject.recordId;
        }
        return new Banner(banner.type, banner.action, banner.imageUrl, videoObject, banner.dataTrackId, banner.dataTrackType);
    }
}
