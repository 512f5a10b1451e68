/*
 * Parses one listen list of a sub-scene and turns it into a ScenePlaylist. The envelope's convert
 * reads the Data payload and converts each SceneTrackWrapper in trackList through its own convert.
 * It then passes the list id, title, tracks, typeId and categoryId to the ScenePlaylist
 * constructor. SceneTrackWrapper copies every one of its fields into a SceneTrack builder.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.scene;

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.scene.ScenePlaylist;
import com.ximalaya.ting.kid.domain.model.scene.SceneTrack;

import java.util.List;

/**
 * One listen list of a sub-scene: the list id and title, its scene (type) and sub-scene
 * (category), and its tracks.
 */
public class ScenePlaylistWrapper extends BaseWrapper<ScenePlaylistWrapper.Data> implements Convertible<ScenePlaylist> {

    @Override
    public ScenePlaylist convert() {
        // Reads data without a null check, so call it only once the envelope carries a payload.
        // The constructor takes the tracks before typeId and categoryId.
        return new ScenePlaylist(data.tingListId, data.title, bulkConvert(data.trackList),
                data.typeId, data.categoryId);
    }

    public static class Data {
        public long tingListId;
        public String title;
        public long typeId;
        public long categoryId;
        public List<SceneTrackWrapper> trackList;
    }

    /**
     * Each field maps to the builder setter of the same name. A new field therefore needs both a
     * declaration here and a setter call in convert.
     */
    public static class SceneTrackWrapper implements Convertible<SceneTrack> {
        public long albumId;
        public long albumUid;
        public String albumCoverPath;
        public String albumShortInfo;
        public String albumTitle;
        public int duration;
        public boolean isTryOut;
        public int no;
        public int status;
        public String title;
        public long trackSourceId;
        public String viewTitle;
        public int vipType;
        public int hasRichIntro;

        @Override
        public SceneTrack convert() {
            return SceneTrack.obtainBuilder()
                    .setAlbumId(albumId)
                    .setAlbumUid(albumUid)
                    .setAlbumCoverPath(albumCoverPath)
                    .setAlbumShortInfo(albumShortInfo)
                    .setAlbumTitle(albumTitle)
                    .setDuration(duration)
                    .setIsTryOut(isTryOut)
                    .setNo(no)
                    .setStatus(status)
                    .setTitle(title)
                    .setTrackSourceId(trackSourceId)
                    .setViewTitle(viewTitle)
                    .setVipType(vipType)
                    .setHasRichIntro(hasRichIntro)
                    .build();
        }
    }
}
