/*
 * Maps a home-page album entry onto the domain HomeAlbum. It combines the common album fields with
 * a content type, an optional featured track and an optional advertisement. convert turns the
 * nested track and advertisement into domain objects first, then passes everything to one
 * HomeAlbum builder.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.album.HomeAlbum;
import com.ximalaya.ting.kid.domain.model.column.HomeAlbumAd;
import com.ximalaya.ting.kid.domain.model.track.Track;

import java.util.List;

public class HomeAlbumWrapper implements Convertible<HomeAlbum> {

    public int offset;
    public long sourceId;
    public int sourceType;

    public long albumId;
    public int vipType;
    public int albumType;
    public String title;
    public String shortIntro;
    public String richIntro;
    public long albumUid;
    public List<TagWrapper> tagList;
    public String createAt;
    public boolean isFree;
    public boolean isPaid;
    public boolean isDeleted;
    public int trackCount;
    public long playCount;
    public String coverPath;
    public int isFinished;
    public boolean isAuthorized;
    public boolean isRead;

    public boolean subscribe;

    public int labelType;

    /**
     * contentType, track and advertising are package-private, unlike the public fields around
     * them. contentType goes to the builder's setContentType.
     */
    int contentType;
    public String action;
    public int actionType;
    public String recSrc;
    public String recTrack;
    SimpleTrack track;
    HomeAlbumAdWrapper advertising;

    /**
     * Minimal track reference that convert turns into a Track carrying only an id and a title.
     */
    private static class SimpleTrack {
        long trackId;
        String trackTitle;
    }

    /**
     * Advertisement block; convert replaces each null string with an empty one, so HomeAlbumAd
     * never receives null text.
     */
    private static class HomeAlbumAdWrapper implements Convertible<HomeAlbumAd> {

        public String cover;
        public String name;
        public String label;
        public String linkUrl;

        @Override
        public HomeAlbumAd convert() {
            return new HomeAlbumAd(
                    cover == null ? "" : cover,
                    name == null ? "" : name,
                    label == null ? "" : label,
                    linkUrl == null ? "" : linkUrl
            );
        }
    }

    @Override
    public HomeAlbum convert() {
        // Track stays null when the response has no track block. When the block exists, the built
        // Track holds only the id and the name.
        Track track = null;
        if (this.track != null) {
            track = Track.createBuilder()
                  .setId(this.track.trackId)
                  .setName(this.track.trackTitle)
                  .build();
        }

        HomeAlbumAd homeAlbumAd = null;
        if (advertising != null) {
            homeAlbumAd = advertising.convert();
        }

        // The setters up to setLabelType return a base builder type, so the chain is cast back to
        // HomeAlbum.Builder before the HomeAlbum-specific setters are called.
        return ((HomeAlbum.Builder) new HomeAlbum.Builder()
                .setId(albumId)
                .setReadSupported(isRead)
                .setRecSrc(recSrc)
                .setRecTrack(recTrack)
                .setPosition(offset)
                .setCoverImageUrl(coverPath)
                .setCreateTime(createAt)
                .setType(vipType)
                .setBriefIntro(shortIntro)
                .setTrackCount(trackCount)
                .setPlayTimes(playCount)
                .setAlbumType(albumType)
                .setTags(BaseWrapper.bulkConvert(tagList))
                .setUid(albumUid)
                .setName(title)
                .setSubscribe(subscribe)
                .setAction(action)
                .setActionType(actionType)
                .setLabelType(labelType))
                .setContentType(contentType)
                .setTrack(track)
                .setHomeAlbumAd(homeAlbumAd)
                .build();
    }
}
