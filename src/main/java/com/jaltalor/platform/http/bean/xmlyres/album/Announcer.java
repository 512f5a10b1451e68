/*
 * Holds an album announcer's id, nickname and avatar URL, filled from JSON by the SerializedName
 * keys and carried across a Parcel field by field.
 */
package com.jaltalor.platform.http.bean.xmlyres.album;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The album's announcer, parcelled inside Album.
 */
public class Announcer implements Parcelable, Serializable {

    @SerializedName("id")
    private long id;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("avatar_url")
    private String avatarUrl;

    public static final Creator<Announcer> CREATOR = new Creator<Announcer>() {
        public Announcer createFromParcel(Parcel in) {
            Announcer announcer = new Announcer();
            // Reads must follow writeToParcel's order (long id, then nickname, then avatar URL);
            // changing one side without the other shifts every later field.
            announcer.id = in.readLong();
            announcer.nickname = in.readString();
            announcer.avatarUrl = in.readString();
            return announcer;
        }

        public Announcer[] newArray(int size) {
            return new Announcer[size];
        }
    };

    public int describeContents() {
        // Zero, since none of the written fields is a file descriptor.
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(nickname);
        dest.writeString(avatarUrl);
    }
}
