/*
 * Builds an AutoWord search suggestion from its response payload. convert reads the Data payload
 * held by the wrapper and copies its keyword, totals and last-page flags. It then turns the album
 * and record wrapper lists into SearchAlbum and SearchTrack items through bulkConvert. Each nested
 * wrapper's convert copies its own fields one to one onto a new model object, so a single call on
 * the outer wrapper yields the whole result tree.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.search;

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetailRankInfo;
import com.ximalaya.ting.kid.domain.model.search.AutoWord;
import com.ximalaya.ting.kid.domain.model.search.SearchAlbum;
import com.ximalaya.ting.kid.domain.model.search.SearchTrack;

import java.util.List;

public class AutoWordWrapper extends BaseWrapper<AutoWordWrapper.Data> implements
        Convertible<AutoWord> {

    @Override
    public AutoWord convert() {
        // The payload is read once into a local; if data is null, the first field access throws
        // NullPointerException and no AutoWord is returned.
        Data data = this.data;
        AutoWord autoWord = new AutoWord();
        autoWord.setKeyValue(data.keyValue);
        // Totals and isLast flags are copied as given, not counted from the lists. A payload with
        // albumTotalCount 50 and ten albums keeps 50.
        autoWord.setAlbumTotalCount(data.albumTotalCount);
        autoWord.setAlbumIsLast(data.albumIsLast);
        autoWord.setRecordTotalCount(data.recordTotalCount);
        autoWord.setRecordIsLast(data.recordIsLast);
        // Albums and records are converted independently, each list through its own wrapper type's
        // convert.
        autoWord.setAlbumList(bulkConvert(data.albumList));
        autoWord.setRecordList(bulkConvert(data.recordList));
        return autoWord;
    }

    /**
     * Holds the fields read by convert. They have no modifier, so only code in this package
     * reaches them directly.
     */
    public static class Data {
        String keyValue;
        int albumTotalCount;
        boolean albumIsLast;
        List<SearchAlbumWrapper> albumList;
        int recordTotalCount;
        boolean recordIsLast;
        List<SearchTrackWrapper> recordList;
    }

    /**
     * One track hit. Its fields map to SearchTrack setters of the same meaning, with isClass going
     * to setClass and isTryOut going to setTryOut.
     */
    public class SearchTrackWrapper implements Convertible<SearchTrack> {
        long recordId;
        String recordTitle;
        long recordDuration;
        long trackId;
        String albumTitle;
        long albumId;
        String trackTitle;
        int hasRichIntro;
        boolean isClass;
        long courseId;
        String albumCoverPath;
        long playCount;
        int albumPayType;
        int albumType;
        long sourceId;
        boolean isTryOut;
        int albumLabelType;

        @Override
        public SearchTrack convert() {
            SearchTrack track = new SearchTrack();
            track.setRecordId(this.recordId);
            track.setRecordTitle(this.recordTitle);
            track.setRecordDuration(this.recordDuration);
            track.setAlbumId(this.albumId);
            track.setAlbumTitle(this.albumTitle);
            track.setTrackId(this.trackId);
            track.setHasRichIntro(this.hasRichIntro);
            track.setClass(this.isClass);
            track.setCourseId(this.courseId);
            track.setAlbumCoverPath(this.albumCoverPath);
            track.setPlayCount(this.playCount);
            track.setAlbumPayType(this.albumPayType);
            track.setAlbumType(this.albumType);
            track.setSourceId(this.sourceId);
            track.setTrackTitle(this.trackTitle);
            track.setTryOut(this.isTryOut);
            track.setAlbumLabelType(this.albumLabelType);
            return track;
        }
    }

    /**
     * One album hit. It has two play counters: playCount is a long, albumPlayCount is an int, and
     * each goes to its own setter.
     */
    public static class SearchAlbumWrapper implements Convertible<SearchAlbum> {
        public long albumId;
        public String title;
        public String coverPath;
        public String shortIntro;
        public int vipType;
        public long playCount;
        public int level;
        int albumPlayCount;
        public List<String> labels;
        int labelType;
        public List<String> levelLabels;
        public long albumUid;
        public long sourceId;
        /**
         * Rank info is handed over as the same object, not rebuilt.
         */
        public AlbumDetailRankInfo albumRankInfoVO;//榜单

        boolean isRead;
        String albumTitle;
        int albumType;
        boolean isSampleAlbumTimeLimited;
        long sampleAlbumExpireTime;
        boolean isAlbumTimeLimited;
        long expireTime;
        int trackCount;
        String subTitle;
        int totalRecordCount;

        /**
         * Every field, including labels, levelLabels and albumRankInfoVO, is passed as it stands.
         * Lists are handed to the setters without copying here.
         */
        @Override
        public SearchAlbum convert() {
            SearchAlbum searchAlbum = new SearchAlbum();
            searchAlbum.setAlbumId(this.albumId);
            searchAlbum.setAlbumUid(this.albumUid);
            searchAlbum.setCoverPath(this.coverPath);
            searchAlbum.setPlayCount(this.playCount);
            searchAlbum.setShortIntro(this.shortIntro);
            searchAlbum.setTitle(this.title);
            searchAlbum.setTrackCount(this.trackCount);
            searchAlbum.setVipType(this.vipType);
            searchAlbum.setLabelType(labelType);
            searchAlbum.setAlbumPlayCount(this.albumPlayCount);

            // trackCount, set above, and totalRecordCount are separate counts and are set
            // separately.
            searchAlbum.setTotalRecordCount(totalRecordCount);
            searchAlbum.setRead(isRead);
            searchAlbum.setAlbumTitle(albumTitle);
            searchAlbum.setAlbumType(albumType);
            searchAlbum.setSampleAlbumTimeLimited(isSampleAlbumTimeLimited);
            searchAlbum.setSampleAlbumExpireTime(sampleAlbumExpireTime);
            searchAlbum.setAlbumTimeLimited(isAlbumTimeLimited);
            searchAlbum.setExpireTime(expireTime);
            searchAlbum.setSubTitle(subTitle);
            searchAlbum.setLevel(level);
            searchAlbum.setLevelLabels(levelLabels);
            searchAlbum.setLabels(labels);
            searchAlbum.setSourceId(sourceId);
            searchAlbum.setAlbumRankInfoVO(albumRankInfoVO);
            return searchAlbum;
        }
    }
}
