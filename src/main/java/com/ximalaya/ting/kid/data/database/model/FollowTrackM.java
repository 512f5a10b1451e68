/*
 * Persists one FollowTrack with its set id, set record id, title, timings, file and cover paths,
 * and an upload id, and converts between the two forms. id is a nullable Long. from sets neither
 * id nor uploadId, so an entity made from a domain track starts with a null id and an uploadId of
 * zero until the constructor or setters fill them.
 */
package com.ximalaya.ting.kid.data.database.model;

import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;

public class FollowTrackM implements Convertible<FollowTrack> {

    /**
     * Row key and the only nullable field of the entity; convert does not pass it to the domain
     * track.
     */
    private Long id;
    private String readTitle;
    private long setId;
    private long recordId;
    /**
     * Copied as is from the domain create time, not stamped with the current time as the download
     * entities are.
     */
    private long createTime;
    private long duration;
    private int setType;
    private String path;
    private int readType;
    private String coverPath;
    /**
     * Set through the constructor or setUploadId, never by from; convert copies it to the domain
     * track.
     */
    private long uploadId;

    /**
     * Full constructor covering every field, including id and uploadId, which from leaves unset.
     */
    public FollowTrackM(Long id, String readTitle, long setId, long recordId, long createTime,
                        long duration, int setType, String path, int readType, String coverPath, long uploadId) {
        this.id = id;
        this.readTitle = readTitle;
        this.setId = setId;
        this.recordId = recordId;
        this.createTime = createTime;
        this.duration = duration;
        this.setType = setType;
        this.path = path;
        this.readType = readType;
        this.coverPath = coverPath;
        this.uploadId = uploadId;
    }

    public FollowTrackM() {
    }

    public static FollowTrackM from(FollowTrack track) {
        FollowTrackM m = new FollowTrackM();
        m.setCreateTime(track.getCreateTime());
        m.setReadTitle(track.getReadTitle());
        // The domain track calls this value the set record id; here it is stored as recordId.
        m.setRecordId(track.getSetRecordId());
        m.setSetId(track.getSetId());
        m.setSetType(track.getSetType());
        m.setDuration(track.getDuration());
        m.setPath(track.getPath());
        m.setReadType(track.getReadType());
        m.setCoverPath(track.getCoverPath());
        return m;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getReadTitle() {
        return this.readTitle;
    }

    public void setReadTitle(String readTitle) {
        this.readTitle = readTitle;
    }

    public long getSetId() {
        return this.setId;
    }

    public void setSetId(long setId) {
        this.setId = setId;
    }

    public long getRecordId() {
        return this.recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getSetType() {
        return this.setType;
    }

    public void setSetType(int setType) {
        this.setType = setType;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getReadType() {
        return this.readType;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public long getUploadId() {
        return this.uploadId;
    }

    public void setUploadId(long uploadId) {
        this.uploadId = uploadId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof FollowTrack)) {
            return false;
        }

        FollowTrack track = (FollowTrack) obj;
        return track.getSetRecordId() == recordId
                && track.getSetId() == setId;
    }

    /**
     * Copies every field except id into a new domain track; recordId goes back to the domain set
     * record id.
     */
    @Override
    public FollowTrack convert() {
        FollowTrack track = new FollowTrack();
        track.setSetId(setId);
        track.setSetRecordId(recordId);
        track.setReadTitle(readTitle);
        track.setDuration(duration);
        track.setSetType(setType);
        track.setCreateTime(createTime);
        track.setPath(path);
        track.setReadType(readType);
        track.setCoverPath(coverPath);
        track.setUploadId(uploadId);

        return track;
    }
}
