/*
 * Models an album parsed from JSON by Gson and passed between Android components as a Parcelable.
 * Gson fills fields by their SerializedName keys. writeToParcel and readFromParcel copy a subset
 * of the fields in one fixed order, and CREATOR builds an empty Album and fills it with
 * readFromParcel. updatedAt, timeline, sellingPoint and priceTypeInfos are not parceled, so they
 * come back at their defaults after a parcel round trip.
 */
package com.jaltalor.platform.http.bean.xmlyres.album;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Album专辑实体类。
 */
public class Album implements Parcelable, Serializable {

    /**
     * Gson accepts either id or albumId when reading, but writes only id.
     */
    @SerializedName(value = "id", alternate = {"albumId"})
    private long id;
    @SerializedName(value = "album_title", alternate = "title")
    private String albumTitle;
    @SerializedName("album_intro")
    private String albumIntro;
    @SerializedName("recommend_reason")
    private String recommendReason;
    @SerializedName("cover_url_small")
    private String coverUrlSmall;
    @SerializedName("cover_url_middle")
    private String coverUrlMiddle;
    @SerializedName("cover_url_large")
    private String coverUrlLarge;
    @SerializedName("cover_url")
    private String coverUrl;
    @SerializedName("announcer")
    private Announcer announcer;
    @SerializedName("play_count")
    private long playCount;
    @SerializedName("include_track_count")
    private long includeTrackCount;
    @SerializedName("is_paid")
    private boolean isPaid;
    @SerializedName("is_vipfree")
    private boolean isVipFree;
    @SerializedName("is_vip_exclusive")
    private boolean isVipExclusive;
    @SerializedName("album_rich_intro")
    private String albumRichIntro;
    @SerializedName("free_track_ids")
    private String freeTrackIds;
    @SerializedName("updated_at")
    private long updatedAt;
    @SerializedName("timeline")
    private long timeline;
    @SerializedName("category_id")
    private int categoryId;
    @SerializedName("selling_point")
    private String sellingPoint;
    @SerializedName("price_type_info")
    private List<AlbumPriceTypeDetail> priceTypeInfos;

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, seven strings, announcer,
     * playCount, includeTrackCount, categoryId, three flag bytes, then two strings. Any change to
     * one method must be mirrored in the other, or every later field reads the wrong bytes.
     */
    public void readFromParcel(Parcel in) {
        id = in.readLong();
        albumTitle = in.readString();
        albumIntro = in.readString();
        recommendReason = in.readString();
        coverUrlSmall = in.readString();
        coverUrlMiddle = in.readString();
        coverUrlLarge = in.readString();
        coverUrl = in.readString();
        // Uses Announcer's class loader so the nested Parcelable class can be resolved while
        // unmarshalling.
        announcer = in.readParcelable(Announcer.class.getClassLoader());
        playCount = in.readLong();
        includeTrackCount = in.readLong();
        // In the parcel, categoryId sits right after the two counters, not where it is declared.
        categoryId = in.readInt();
        // Flags travel as single bytes, and any nonzero byte reads back as true.
        isPaid = in.readByte() != 0;
        isVipFree = in.readByte() != 0;
        isVipExclusive = in.readByte() != 0;
        albumRichIntro = in.readString();
        freeTrackIds = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild Album instances and arrays from
     * a parcel.
     */
    public static final Creator<Album> CREATOR = new Creator<Album>() {
        public Album createFromParcel(Parcel in) {
            Album album = new Album();
            album.readFromParcel(in);
            return album;
        }

        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(albumTitle);
        dest.writeString(albumIntro);
        dest.writeString(recommendReason);
        dest.writeString(coverUrlSmall);
        dest.writeString(coverUrlMiddle);
        dest.writeString(coverUrlLarge);
        dest.writeString(coverUrl);
        dest.writeParcelable(announcer, flags);
        dest.writeLong(playCount);
        dest.writeLong(includeTrackCount);
        dest.writeInt(categoryId);
        dest.writeByte((byte) (isPaid ? 1 : 0));
        dest.writeByte((byte) (isVipFree ? 1 : 0));
        dest.writeByte((byte) (isVipExclusive ? 1 : 0));
        dest.writeString(albumRichIntro);
        dest.writeString(freeTrackIds);
    }
}
