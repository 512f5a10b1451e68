/*
 * Holds one page of subscribed tracks and converts each entry into a SubscribeTrack field by
 * field. Data carries the page and paging fields but has no convert, so callers run bulkConvert on
 * content themselves. Tags inside each track are converted the same way, and a null tag list
 * becomes an empty one.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.track.SubscribeTrack;

import java.util.List;

/**
 * One page of subscribed tracks; last marks the final page and totalSize counts all of them.
 */
public class SubscribeTracksWrapper extends BaseWrapper<SubscribeTracksWrapper.Data> {

    public static class Data {
        public List<SubscribeTrackWrapper> content;
        public boolean last;
        public int totalSize;
    }

    /**
     * Subscribed track as sent; every field passes into SubscribeTrack under the same name.
     */
    public static class SubscribeTrackWrapper implements Convertible<SubscribeTrack> {

        public long recordId;
        public long sourceId;
        public long trackId;
        public long albumId;
        public long albumUid;
        public String title;
        public String recordTitle;
        public String playPath;
        public int playCount;
        public String shortIntro;
        public long recordDuration;
        public boolean recordIsTryOut;
        public String coverPath;
        public int recordNo;
        public int recordIsPaid;
        public int recordVipType;
        public int recordStatus;
        public int recordAacv224Size;
        public int recordAacv164Size;
        public boolean isPaid;
        public int vipType;
        public boolean recordIsDelete;
        public int hasRichIntro;
        public List<TagWrapper> tags;

        @Override
        public SubscribeTrack convert() {
            // Builds through setters on an empty SubscribeTrack, so any field not set here keeps
            // SubscribeTrack's default. A new response field needs both a public field and a
            // setter call.
            SubscribeTrack track = new SubscribeTrack();
            track.setRecordId(recordId);
            track.setSourceId(sourceId);
            track.setTrackId(trackId);
            track.setAlbumId(albumId);
            track.setAlbumUid(albumUid);
            track.setTitle(title);
            track.setRecordTitle(recordTitle);
            track.setPlayPath(playPath);
            track.setPlayCount(playCount);
            track.setShortIntro(shortIntro);
            track.setRecordDuration(recordDuration);
            track.setRecordIsTryOut(recordIsTryOut);
            track.setCoverPath(coverPath);
            track.setRecordNo(recordNo);
            track.setRecordIsPaid(recordIsPaid);
            track.setRecordVipType(recordVipType);
            track.setRecordStatus(recordStatus);
            track.setRecordAacv224Size(recordAacv224Size);
            track.setRecordAacv164Size(recordAacv164Size);
            // isPaid maps to setPaid, the only setter here whose name differs from its field.
            track.setPaid(isPaid);
            track.setVipType(vipType);
            track.setRecordIsDelete(recordIsDelete);
            track.setHasRichIntro(hasRichIntro);
            // A null tags list becomes an empty list, so setTags always receives a non-null list.
            track.setTags(BaseWrapper.bulkConvert(tags));
            return track;
        }
    }
}
