/*
 * Models one recorded audio track with its practice data as an object to upload. It holds the
 * recording's metadata, scores in a ScoreInfo, indices of wrongly read words in a WrongWord, and
 * upload and transcode progress fields. initUploadItems hands the audio file at path to the upload
 * base class, so path has to be set first. Identity uses recordId when both tracks have one, and
 * otherwise setRecordId plus createTime. Sorting puts the newest createTime first. The no-arg
 * constructor stamps createTime with the current time and starts setType at TYPE_READ.
 */
package com.ximalaya.ting.kid.domain.model.upload;

import com.ximalaya.ting.android.upload.common.ImageType;
import com.ximalaya.ting.android.upload.model.ToUploadObject;
import com.ximalaya.ting.android.upload.model.UploadItem;

import java.io.Serializable;
import java.util.List;

public class FollowTrack extends ToUploadObject implements Comparable<FollowTrack>, Serializable {
    /**
     * The transcode codes and the upload codes reuse the same numbers. A raw 1, for example, means
     * STATE_TRANS_ING or STATE_UPLOADING depending on which group it is read against, so a stored
     * value only makes sense next to the field it came from.
     */
    public static final int STATE_TRANS_INIT = 0;
    public static final int STATE_TRANS_ING = 1;
    public static final int STATE_TRANS_SUCCESS = 2;
    public static final int STATE_TRANS_FAIL = 3;
    public static final int STATE_WAITING_UPLOAD = 0;
    public static final int STATE_UPLOADING = 1;
    public static final int STATE_UPLOAD_FAIL = 2;
    public static final int TYPE_READ = 1;
    public static final int TYPE_RECITE = 2;
    public static final int TYPE_MIX = 3;
    public static final int WRONG_WORD_THRESHOLD = 50;
    public static final String CALLER_TYPE_XXM = "xxm";
    /**
     * Starts at 0, which is STATE_TRANS_INIT, and changes only through setAudioTransCodeStatus.
     */
    private int audioTransCodeStatus;

    public void initUploadItems() {
        // path is read at the moment of the call, so a later setPath leaves this item on the old
        // file. If path is still null, null is what reaches UploadItem.
        addUploadItem(new UploadItem(this.path, ImageType.audio.getName(), "audioId", CALLER_TYPE_XXM));
    }

    private String title;

    /**
     * 0 counts as "no id" for equals, which compares recordId only when both sides are non-zero.
     */
    private long recordId;
    private int readType;
    private int gradeType;
    private int practiceType;
    private String coverPath;
    private String playPath;
    private String readTitle;
    private String readText;
    private long readSetId;
    private long readRecordId;
    private String path;
    private long duration;
    /**
     * Defaults to 0, the same value as STATE_WAITING_UPLOAD.
     */
    private int uploadState;
    private int uploadProgress;
    private int playCount;
    private boolean isCheck;
    private long albumId;
    /**
     * Stays null until setWrongWord or setWrongList is called, and getWrongList returns null while
     * it is.
     */
    private WrongWord wrongWord;
    private ScoreInfo scoreInfo;

    private String author;
    /**
     * Milliseconds from System.currentTimeMillis unless overwritten. equals uses it as a fallback
     * key and compareTo orders by it, so changing it affects both.
     */
    private long createTime;
    private long uploadId;
    private int setType;
    private long setId;
    private int playPosition;
    private long relatedTrackId;
    /**
     * Used together with createTime as the equality key whenever either track's recordId is 0.
     */
    private long setRecordId;
    private boolean fromAlbumRecord;

    public FollowTrack() {
        // readType is not touched here and stays 0; it is separate from setType.
        setType = TYPE_READ;
        // Two tracks built in the same millisecond, with no recordId and the same setRecordId,
        // compare equal.
        setCreateTime(System.currentTimeMillis());
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }
        if (!(obj instanceof FollowTrack)) {
            return false;
        }
        FollowTrack o = (FollowTrack) obj;
        // Example: recordIds 7 and 7 are equal whatever their createTimes. recordIds 7 and 0 fall
        // to the else branch, so they match only when setRecordId and createTime both agree.
        if (recordId != 0 && o.getRecordId() != 0) {
            return recordId == o.getRecordId();
        } else {
            return setRecordId == o.getSetRecordId() && createTime == o.getCreateTime();
        }
    }

    /**
     * equals matches on recordId or on setRecordId plus createTime depending on the pair, so any
     * field-based hash could differ for two equal tracks. A constant keeps the contract.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public long getRecordId() {
        return recordId;
    }

    public int getReadType() {
        return readType;
    }

    public int getPracticeType() {
        return practiceType;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getPlayPath() {
        return playPath;
    }

    public String getReadTitle() {
        return readTitle;
    }

    public String getReadText() {
        return readText;
    }

    public long getReadSetId() {
        return readSetId;
    }

    public long getReadRecordId() {
        return readRecordId;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public int getUploadState() {
        return uploadState;
    }

    public int getUploadProgress() {
        return uploadProgress;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public String getTitle() {
        return title;
    }

    public int getPlayCount() {
        return playCount;
    }

    public long getAlbumId() {
        return albumId;
    }

    public WrongWord getWrongWord() {
        return wrongWord;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public void setPracticeType(int practiceType) {
        this.practiceType = practiceType;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setPlayPath(String playPath) {
        this.playPath = playPath;
    }

    public void setReadTitle(String readTitle) {
        this.readTitle = readTitle;
    }

    public void setReadText(String readText) {
        this.readText = readText;
    }

    public void setReadSetId(long readSetId) {
        this.readSetId = readSetId;
    }

    public void setReadRecordId(long readRecordId) {
        this.readRecordId = readRecordId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public void setUploadProgress(int uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setWrongWord(WrongWord wrongWord) {
        this.wrongWord = wrongWord;
    }

    /**
     * Returns the list held inside WrongWord, which is the copy made at set time. Edits through
     * the returned list change the stored indices.
     */
    public List<Integer> getWrongList() {
        return null != wrongWord ? wrongWord.getWrongList() : null;
    }

    /**
     * Creates the WrongWord on first use. WrongWord copies the given list, so the caller's later
     * edits do not leak in. A null argument throws NullPointerException from that copy, after the
     * empty WrongWord is already in place.
     */
    public void setWrongList(List<Integer> wrongList) {
        if (null == wrongWord) {
            wrongWord = new WrongWord();
        }
        wrongWord.setWrongList(wrongList);
    }

    public ScoreInfo getScoreInfo() {
        return scoreInfo;
    }

    public void setScoreInfo(ScoreInfo scoreInfo) {
        this.scoreInfo = scoreInfo;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getGradeType() {
        return gradeType;
    }

    public void setGradeType(int gradeType) {
        this.gradeType = gradeType;
    }

    public long getUploadId() {
        return uploadId;
    }

    public void setUploadId(long uploadId) {
        this.uploadId = uploadId;
    }

    public int getSetType() {
        return setType;
    }

    public void setSetType(int setType) {
        this.setType = setType;
    }

    public long getSetId() {
        return setId;
    }

    public void setSetId(long setId) {
        this.setId = setId;
    }

    /**
     * The arguments are swapped to reverse the order. For createTime 200 against 100,
     * Long.compare(100, 200) is -1, so the 200 track sorts first.
     */
    @Override
    public int compareTo(FollowTrack o) {
        // Newest first
        return Long.compare(o.createTime, createTime);
    }


    public void setAudioTransCodeStatus(int audioTransCodeStatus) {
        this.audioTransCodeStatus = audioTransCodeStatus;
    }

    public int getAudioTransCodeStatus() {
        return audioTransCodeStatus;
    }

    /**
     * gradeType 1 makes this true and isSkipVoiceTest false. Any value other than 0 or 1 makes
     * both false.
     */
    public boolean isCnVoiceTest() {
        return gradeType == 1;
    }

    public boolean isSkipVoiceTest() {
        return gradeType == 0;
    }


    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public long getRelatedTrackId() {
        return relatedTrackId;
    }

    public void setRelatedTrackId(long relatedTrackId) {
        this.relatedTrackId = relatedTrackId;
    }

    public long getSetRecordId() {
        return setRecordId;
    }

    public void setSetRecordId(long setRecordId) {
        this.setRecordId = setRecordId;
    }

    public void setFromAlbumRecord(boolean fromAlbumRecord) {
        this.fromAlbumRecord = fromAlbumRecord;
    }

    public boolean getFromAlbumRecord() {
        return fromAlbumRecord;
    }
}
