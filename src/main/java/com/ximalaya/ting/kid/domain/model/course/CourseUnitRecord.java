/*
 * Holds one course audio or video record with durations, transcode state, access flags and
 * playback progress, and derives a whole-number play percentage from the duration that matches its
 * media kind.
 */
package com.ximalaya.ting.kid.domain.model.course;

public class CourseUnitRecord {
    // 公共字段
    private long recordId;

    private String title;

    private String playPath;

    private int duration;

    private int sampleLength;

    private int sampleDuration;

    private int totalLength;

    private int audioTranscodeStatus;

    private boolean isTryOut;
    // 额外字段
    private int recordIndex;

    // 视频额外字段
    private boolean isVideo;

    private int videoSampleDuration;

    private int videoLength;

    private int videoSampleSize;

    private int videoDuration;

    private String videoPlayPath;

    private int videoTranscodeStatus;

    private long albumId;

    private boolean isAuthorized;

    private long unitRecordId;

    private boolean isPaid;

    private int finishStatus;

    private long playedDuration;


    private boolean hasStudyHistory;

    public int getFinishStatus() {
        return finishStatus;
    }

    public long getAlbumId() {
        return albumId;
    }

    public int getDuration() {
        return duration;
    }

    public long getPlayedDuration() {
        return playedDuration;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    /**
     * Divides playedDuration by videoDuration when isVideo is set and by duration otherwise, in
     * float, then truncates; for example 45 played of 60 gives 75, and 59 of 60 gives 98.33,
     * truncated to 98. A zero divisor leaves the result at 0.
     */
    public int getPlayPercentage() {
        int playPercentage = 0;
        if (isVideo) {
            if (videoDuration != 0) {
                playPercentage = (int) (100F * playedDuration / videoDuration);
            }
        } else {
            if (duration != 0) {
                playPercentage = (int) (100F * playedDuration / duration);
            }
        }

        // Caps overshoot at 100; for example 90 played of 60 gives 150, then 100. Only the upper
        // end is clamped, so a negative playedDuration gives a negative result.
        if (playPercentage > 100){
            playPercentage=100;
        }
        return playPercentage;
    }



    public long getRecordId() {
        return recordId;
    }

    public int getRecordIndex() {
        return recordIndex;
    }

    public String getTitle() {
        return title;
    }

    public long getUnitRecordId() {
        return unitRecordId;
    }

    public boolean hasStudyHistory() {
        return hasStudyHistory;
    }

    public boolean isAuthorized() {
        return isAuthorized;
    }

    /**
     * True only for finishStatus 1; getFinishStatus returns the raw value.
     */
    public boolean isFinish() {
        return finishStatus == 1;
    }

    public boolean isPaid() {
        return isPaid;
    }

    public boolean isTryOut() {
        return isTryOut;
    }

    public boolean isVideo() {
        return isVideo;
    }

}
