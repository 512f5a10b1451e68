/*
 * Describes one playable track of an album, built with chained setters that each return this, and
 * moved between processes both as a Parcelable and as Serializable. The superclass state goes
 * first in the parcel, followed by this class's fields in one fixed order that writeToParcel and
 * the Parcel constructor both keep. getPlayRecordInjector turns the fields into a play-record
 * injector unless the source is excluded. equals compares source and trackId, and also compares
 * the scene fields when either side has source 5. The copy constructor gives the new instance a
 * null media id.
 */
package com.ximalaya.ting.kid.xmplayeradapter;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord;
import com.ximalaya.ting.kid.domain.model.userdata.PlayRecordSupportable;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.MediaId;
import com.ximalaya.ting.kid.xmplayeradapter.media.Punchable;

import java.io.Serializable;

public class ConcreteTrack extends Media implements Serializable, PlayRecordSupportable, Punchable {

    /**
     * Pinned at 1, so Java serialization matches stored instances by this value and not by a hash
     * computed from the class's members.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Values 4, 5 and 7 get no play record in getPlayRecordInjector, and value 5 makes equals also
     * compare sceneId and scenePlaylistId.
     */
    private int source;
    private long trackId;
    private long albumId;
    private long duration;
    private String name;
    private int episodeNo;
    /**
     * Compared against 1 and 2 by isTypeOne and isTypeTwo, and passed unchanged into the play
     * record.
     */
    private int type;
    private int index;
    private int total;
    private long albumUid;
    private String albumName;
    private String coverUrl;
    private boolean downloaded = false;
    private boolean sample = false;
    private long recordId;
    //场景id
    private long subSceneId;
    private long scenePlaylistId;
    private long sceneId;
    /**
     * Takes precedence over name in getDisplayTitle whenever it is neither null nor empty.
     */
    private String displayName;
    private long unitId;
    private boolean video;
    private String subtitle;
    private String artistName;

    private long startPosition;
    private long sequence;
    private boolean punchEnabled = false;
    private boolean fromPlayRecord = false;


    /**
     * Passes a null MediaId to Media, and every field keeps its Java default until a setter runs.
     */
    public ConcreteTrack() {
        super((MediaId) null);
    }

    /**
     * Rebuilds instances through the protected Parcel constructor, which must read fields in the
     * order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<ConcreteTrack> CREATOR = new Parcelable.Creator<ConcreteTrack>() {
        @Override
        public ConcreteTrack createFromParcel(Parcel source) {
            return new ConcreteTrack(source);
        }

        @Override
        public ConcreteTrack[] newArray(int size) {
            return new ConcreteTrack[size];
        }
    };

    public boolean isTypeOne() {
        return type == 1;
    }

    /**
     * Setters return this so they can be chained, e.g. new
     * ConcreteTrack().setTrackId(10).setAlbumId(3).setSource(1).
     */
    public ConcreteTrack setAlbumId(long albumId) {
        this.albumId = albumId;
        return this;
    }

    public ConcreteTrack setAlbumName(String albumName) {
        this.albumName = albumName;
        return this;
    }

    public ConcreteTrack setAlbumUid(long albumUid) {
        this.albumUid = albumUid;
        return this;
    }

    public ConcreteTrack setStartPosition(long startPosition) {
        this.startPosition = startPosition;
        return this;
    }

    public ConcreteTrack setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
        return this;
    }

    public ConcreteTrack setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public ConcreteTrack setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
        return this;
    }

    public ConcreteTrack setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public ConcreteTrack setEpisodeNo(int episodeNo) {
        this.episodeNo = episodeNo;
        return this;
    }

    public ConcreteTrack setIndex(int index) {
        this.index = index;
        return this;
    }

    public ConcreteTrack setName(String name) {
        this.name = name;
        return this;
    }

    public ConcreteTrack setSequence(long sequence) {
        this.sequence = sequence;
        return this;
    }

    public ConcreteTrack setArtistName(String artistName) {
        this.artistName = artistName;
        return this;
    }

    public ConcreteTrack setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public ConcreteTrack setPunchEnabled(boolean punchEnabled) {
        this.punchEnabled = punchEnabled;
        return this;
    }

    public ConcreteTrack setRecordId(long recordId) {
        this.recordId = recordId;
        return this;
    }

    public ConcreteTrack setSample(boolean sample) {
        this.sample = sample;
        return this;
    }

    public ConcreteTrack setSceneId(long sceneId) {
        this.sceneId = sceneId;
        return this;
    }

    public ConcreteTrack setScenePlaylistId(long scenePlaylistId) {
        this.scenePlaylistId = scenePlaylistId;
        return this;
    }

    public ConcreteTrack setSource(int source) {
        this.source = source;
        return this;
    }

    public ConcreteTrack setSubSceneId(long subSceneId) {
        this.subSceneId = subSceneId;
        return this;
    }

    /**
     * Still copied by the copy constructor, parceled, and printed by toString, even though it is
     * marked deprecated.
     */
    @Deprecated
    public ConcreteTrack setTotal(int total) {
        this.total = total;
        return this;
    }

    public ConcreteTrack setTrackId(long trackId) {
        this.trackId = trackId;
        return this;
    }

    public ConcreteTrack setType(int type) {
        this.type = type;
        return this;
    }

    public ConcreteTrack setUnitId(long unitId) {
        this.unitId = unitId;
        return this;
    }

    public ConcreteTrack setVideo(boolean video) {
        this.video = video;
        return this;
    }

    public ConcreteTrack setFromPlayRecord(boolean fromPlayRecord) {
        this.fromPlayRecord = fromPlayRecord;
        return this;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public long getAlbumUid() {
        return albumUid;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so displayName "" with name "Song" gives
     * "Song", and displayName "Ep 1" gives "Ep 1".
     */
    public String getDisplayTitle() {
        return TextUtils.isEmpty(displayName) ? name : displayName;
    }

    /**
     * The entry id is the album id, so every track of one album reports the same entry.
     */
    @Override
    public long getEntryId() {
        return albumId;
    }

    @Override
    public PlayRecordInjector getPlayRecordInjector() {
        // Sources 7, 4 and 5 return null, so those tracks produce no play record through this
        // path. Every other source packs trackId, albumId, episodeNo and recordId into a ResId.
        // The (int) cast keeps only the low 32 bits of duration, so a value above
        // Integer.MAX_VALUE wraps.
        return getSource() == 7 || getSource() == 4 || getSource() == 5 ?
                null :
                new PlayRecordInjector(
                        new ResId(
                                6,
                                trackId,
                                albumId,
                                episodeNo,
                                recordId
                        ),
                        albumName,
                        getDisplayTitle(),
                        coverUrl,
                        type,
                        index,
                        (int) duration,
                        true
                ) {
                    @Override
                    public PlayRecordInjector injectResId(PlayRecord.Builder recordBuilder) {
                        recordBuilder.setAlbumId(getResId().getGroupId())
                                .setRecordId(getResId().getBindId())
                                .setTrackId(getResId().getId())
                                .setTrackIndex((int) getResId().getSubGroupId());
                        return this;
                    }
                };
    }

    public long getDuration() {
        return duration;
    }

    public int getEpisodeNo() {
        return episodeNo;
    }

    @Override
    public boolean isPunchEnabled() {
        return punchEnabled;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public long getRecordId() {
        return recordId;
    }

    public long getSceneId() {
        return sceneId;
    }

    public long getScenePlaylistId() {
        return scenePlaylistId;
    }

    public int getSource() {
        return source;
    }

    public long getSubSceneId() {
        return subSceneId;
    }

    @Deprecated
    public int getTotal() {
        return total;
    }

    public long getTrackId() {
        return trackId;
    }

    @Override
    public String toString() {
        return "ConcreteTrack{" +
                "source=" + source +
                ", trackId=" + trackId +
                ", albumId=" + albumId +
                ", duration=" + duration +
                ", name='" + name + '\'' +
                ", episodeNo=" + episodeNo +
                ", type=" + type +
                ", total=" + total +
                ", albumUid=" + albumUid +
                ", albumName='" + albumName + '\'' +
                ", coverImageUrl='" + coverUrl + '\'' +
                ", isDownloaded=" + downloaded +
                ", isSample=" + sample +
                ", recordId=" + recordId +
                ", subSceneId=" + subSceneId +
                ", scenePlaylistId=" + scenePlaylistId +
                ", sceneId=" + sceneId +
                ", displayName='" + displayName + '\'' +
                ", unitId=" + unitId +
                ", isVideo=" + video +
                '}';
    }

    public int getType() {
        return type;
    }

    public long getUnitId() {
        return unitId;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean isTypeTwo() {
        return type == 2;
    }

    public boolean isSample() {
        return sample;
    }

    public boolean isVideo() {
        return video;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ConcreteTrack)) {
            return false;
        }
        ConcreteTrack track = (ConcreteTrack) obj;
        // tracks of source 5 are also told apart by their scene and scene playlist
        return source == 5 || track.source == 5 ?
                source == track.source &&
                        sceneId == track.sceneId &&
                        scenePlaylistId == track.scenePlaylistId &&
                        trackId == track.trackId :
                source == track.source && trackId == track.trackId;
    }

    @Override
    @SuppressWarnings("all")
    public void writeToParcel(Parcel dest, int flag) {
        // The superclass writes first because the Parcel constructor calls super(in) before
        // reading its own fields. A new field must be appended at the same position here and
        // there, or every later value is read misaligned.
        super.writeToParcel(dest, flag);
        dest.writeInt(source);
        dest.writeLong(trackId);
        dest.writeLong(albumId);
        dest.writeLong(duration);
        dest.writeString(name);
        dest.writeInt(episodeNo);
        dest.writeInt(type);
        dest.writeInt(index);
        dest.writeInt(total);
        dest.writeLong(albumUid);
        dest.writeString(albumName);
        dest.writeString(coverUrl);
        // Booleans are written as bytes 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte((byte) (downloaded ? 1 : 0));
        dest.writeByte((byte) (sample ? 1 : 0));
        dest.writeLong(recordId);
        dest.writeLong(subSceneId);
        dest.writeLong(scenePlaylistId);
        dest.writeLong(sceneId);
        dest.writeString(displayName);
        dest.writeLong(unitId);
        dest.writeByte((byte) (video ? 1 : 0));
        dest.writeString(subtitle);
        dest.writeString(artistName);
        dest.writeLong(startPosition);
        dest.writeLong(sequence);
        dest.writeByte((byte) (punchEnabled ? 1 : 0));
    }

    /**
     * Copies each field from source through artistName into an instance with a null media id.
     * startPosition, sequence, punchEnabled and fromPlayRecord keep their defaults in the copy.
     */
    public ConcreteTrack(ConcreteTrack track){
        super((MediaId) null);
        source = track.source;
        trackId = track.trackId;
        albumId = track.albumId;
        duration = track.duration;
        name = track.name;
        episodeNo = track.episodeNo;
        type = track.type;
        index = track.index;
        total = track.total;
        albumUid = track.albumUid;
        albumName = track.albumName;
        coverUrl = track.coverUrl;
        downloaded = track.downloaded;
        sample = track.sample;
        recordId = track.recordId;
        subSceneId = track.subSceneId;
        scenePlaylistId = track.scenePlaylistId;
        sceneId = track.sceneId;
        displayName = track.displayName;
        unitId = track.unitId;
        video = track.video;
        subtitle = track.subtitle;
        artistName = track.artistName;
    }

    @SuppressWarnings("all")
    protected ConcreteTrack(Parcel in) {
        // Reads in exactly the order writeToParcel writes, starting with the superclass state.
        super(in);
        source = in.readInt();
        trackId = in.readLong();
        albumId = in.readLong();
        duration = in.readLong();
        name = in.readString();
        episodeNo = in.readInt();
        type = in.readInt();
        index = in.readInt();
        total = in.readInt();
        albumUid = in.readLong();
        albumName = in.readString();
        coverUrl = in.readString();
        downloaded = in.readByte() != 0;
        sample = in.readByte() != 0;
        recordId = in.readLong();
        subSceneId = in.readLong();
        scenePlaylistId = in.readLong();
        sceneId = in.readLong();
        displayName = in.readString();
        unitId = in.readLong();
        video = in.readByte() != 0;
        subtitle = in.readString();
        artistName = in.readString();
        startPosition = in.readLong();
        sequence = in.readLong();
        punchEnabled = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
