/*
 * Holds a flat track record from a response and turns it into a domain Track by passing fields to
 * the Track builder in one chain. Most fields pass through unchanged, while some are renamed on
 * the way: trackSourceId becomes the id, title the name, playCount the play times and no the
 * episode number.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.track.Track;

public class TrackWrapper implements Convertible<Track> {

    public long trackUid;
    public long trackSourceId;
    public long albumId;
    public long recordId;
    public boolean hasUgcRecord;
    public int recordType;
    public String title;
    public int no;
    public int duration;
    public int sampleDuration;
    public int playCount;
    public String createdAt;
    public boolean isFree;
    public boolean isVideo;
    public boolean isTryOut;
    public boolean isAuthorized;
    public boolean isPaid;
    public int vipType;
    public int hasRichIntro;
    public int status;
    public int aacv164Size;
    public int aacv224Size;
    public int totalLength;

    @Override
    public Track convert() {
        // The id comes from trackSourceId, not trackUid; trackUid, isFree, isAuthorized and status
        // are not carried into the Track at all.
        return Track.createBuilder()
                .setNeedCharge(isPaid)
                .setSample(sampleDuration != 0)
                .setSample(isTryOut)
                .setType(vipType)
                .setId(trackSourceId)
                .setName(title)
                .setDuration(duration)
                .setCreateTime(createdAt)
                .setIsVideo(isVideo)
                .setAlbumId(albumId)
                .setRecordId(recordId)
                .setHasRichIntro(hasRichIntro)
                .setSampleDuration(sampleDuration)
                .setPlayTimes(playCount)
                .setEpisodeNo(no)
                .setTotalLength(totalLength)
                .setAacv164Size(aacv164Size)
                .setAacv224Size(aacv224Size)
                .setRecordType(recordType)
                .setHasUgcRecord(hasUgcRecord)
                .build();
    }
}
