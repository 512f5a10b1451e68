/*
 * Holds a version-check response parsed with Gson, where the SerializedName keys map JSON fields
 * onto a result code, an isLatest flag, a message and a nested VersionInfo with release details.
 * There are only getters, so values come from deserialization alone.
 */
package com.jaltalor.updater.apk.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 版本信息实体
 */
public class VersionEntity {

    @SerializedName("code")
    private int code;

    /**
     * Stays false when the JSON has no isLatest key, since nothing else sets it.
     */
    @SerializedName("isLatest")
    private boolean isLatest;

    @SerializedName("msg")
    private String msg;

    @SerializedName("versionInfo")
    private VersionInfo versionInfo;

    public int getCode() {
        return code;
    }

    public boolean isLatest() {
        return isLatest;
    }

    /**
     * Null when the response carries no versionInfo object.
     */
    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing VersionEntity; only some of
     * its fields have getters.
     */
    public class VersionInfo {

        @SerializedName("id")
        private int id;

        @SerializedName("frequency")
        private int frequency;

        @SerializedName("versionnumber")
        private String versionnumber;

        @SerializedName("url")
        private String url;

        @SerializedName("description")
        private String description;

        @SerializedName("type")
        private String type;

        @SerializedName("compeltype")
        private int compeltype;

        @SerializedName("softwaretype")
        private String softwaretype;

        @SerializedName("equtype")
        private String equtype;

        @SerializedName("softwaretypeName")
        private String softwaretypeName;

        @SerializedName("title")
        private String title;

        public int getCompeltype() {
            return compeltype;
        }

        public String getDescription() {
            return description;
        }

        public int getFrequency() {
            return frequency;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getVersionnumber() {
            return versionnumber;
        }
    }

}
