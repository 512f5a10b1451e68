/*
 * Holds a track's play information and does no conversion. It covers the authorization flags and
 * reason code, the play path and file location fields, the durations and sizes, the paster paths,
 * the rich-intro fields and the picture-book content.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

public class PlayInfoWrapper {

    /**
     * Named codes for noAuthorizedReason.
     */
    public static final int NO_AUTH_VIP = 1;
    public static final int NO_AUTH_ALBUM = 2;

    public String pictureBookContent = "";
    public String coverPath = "";

    public long trackUid;
    public long trackId;
    public boolean isFree;
    public boolean isTryOut;
    public boolean isAuthorized;
    public boolean isSubscribe;
    public boolean isPaid;

    public int noAuthorizedReason;
    public String title;
    public long sampleDuration;
    public String playPath;

    public String domain;//域名
    public String fileId;//文件ID
    public long downloadSize;

    public long duration;//总时长

    public int recordType;
    public String prePasterPlayPath;
    public String postPasterPlayPath;
    public String apiVersion;

    public String ep;
    public long seed;
    public String buyKey;
    public int status;

    public int audioTranscodeStatus;
    public String richIntroUrl;
    public int hasRichIntro;

    public int freePages;


    @Override
    public String toString() {
        return "PlayInfoWrapper{" +
                "trackUid=" + trackUid +
                ", trackId=" + trackId +
                ", title='" + title + '\'' +
                ", isFree=" + isFree +
                ", isPaid=" + isPaid +
                ", isAuthorized=" + isAuthorized +
                ", noAuthorizedReason=" + noAuthorizedReason +
                '}';
    }
}
