/*
 * Maps an album list item onto the domain Album through its builder. It converts the tag list and
 * carries the recommendation fields recSrc and recTrack, plus the action and action type. The
 * response offset becomes the album's position.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.album.Album;

import java.util.List;

public class AlbumWrapper implements Convertible<Album> {

    public long sourceId;
    public int sourceType;
    public int offset;
    public String title;
    public String coverPath;
    public String createAt;
    public String shortIntro;
    public String richIntro;
    public long albumUid;
    public long albumId;
    public int trackCount;
    public int vipType;
    public int albumType;
    public long playCount;

    public List<TagWrapper> tagList;

    public int isFinished;
    public boolean isDeleted;
    public boolean isAuthorized;
    public boolean isFree;
    public boolean isPaid;
    public boolean isRead;
    public boolean subscribe;

    public String action;
    public int actionType;
    public String recSrc;
    public String recTrack;

    @Override
    public Album convert() {
        // Unlike AlbumDetailWrapper, finish state, authorization and payment flags are not copied,
        // so they are not set on the Album built here.
        return Album.createBuilder()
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
                .build();
    }

}
