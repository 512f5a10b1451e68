/*
 * Carries the playback details of one track as a value that callers assemble through the nested
 * Builder: createBuilder hands out an empty Builder, chained setters fill it, and build copies
 * every Builder field into a new PlayInfo through the private constructor. Most fields are final,
 * so a built instance keeps its values; only richIntroUrl and hasRichIntro stay assignable
 * afterwards. The checks hasRichIntro, isOutOfSales and isRead each compare one int field with a
 * single value. Any other value reads as false, except in isOutOfSales, where it reads as true.
 */
package com.ximalaya.ting.kid.domain.model.track;

import java.io.Serializable;

public class PlayInfo implements Serializable {

    /**
     * 正常状态
     */
    public static final int NORMAL = 0;

    public final long trackUid;
    public final long trackId;
    public final String title;
    public final long duration;
    public final boolean isSample;
    public final long sampleDuration;
    public final boolean isAuthorized;
    public final String dataSource;
    public final int audioTransCodeStatus;
    public final boolean isSubscribe;
    public final long downloadSize; //下载大小
    public final int status;
    public final String prePatch;
    public final String postPatch;
    /**
     * Left non-final, unlike most fields, so it can be reassigned on an instance that is already
     * built.
     */
    public String richIntroUrl; // 音频长文
    /**
     * Also non-final, so code holding a built PlayInfo can change it directly.
     */
    public int hasRichIntro; // 是否有音频长文
    public final String pictureBookData; //绘本数据
    public final int freePages; //绘本前多少页免费
    public final String coverPath; //绘本封面图片
    public final int recordType; //专辑类型  1--绘本
    public final boolean isMultiLanguageSupport; //是否多语言支持
    public final boolean isZh; //是否是中文

    public static Builder createBuilder() {
        return new Builder();
    }

    /**
     * Only the exact value 1 gives true; 0, 2 or -1 all give false.
     */
    public boolean hasRichIntro() {
        return hasRichIntro == 1;
    }

    /**
     * Any status other than NORMAL, negative values included, counts as out of sale; for example
     * status 0 gives false and status 3 gives true.
     */
    public boolean isOutOfSales() {
        return status != NORMAL;
    }

    /**
     * Only recordType 1 returns true; the Builder default 0 returns false.
     */
    public boolean isRead() {
        return recordType == 1;
    }

    @Override
    public String toString() {
        // Prints only trackId and dataSource, so two instances that differ in any other field
        // print the same text.
        return "PlayInfo{" +
            "trackId=" + trackId +
            ", dataSource='" + dataSource + '\'' +
            '}';
    }

    /**
     * Copies each Builder field one to one; since those values are primitives or immutable
     * Strings, later setter calls on the same Builder leave an instance that was already built
     * unchanged.
     */
    private PlayInfo(Builder builder) {
        trackUid = builder.trackUid;
        trackId = builder.trackId;
        title = builder.title;
        duration = builder.duration;
        isSample = builder.isSample;
        sampleDuration = builder.sampleDuration;
        isAuthorized = builder.isAuthorized;
        dataSource = builder.dataSource;
        audioTransCodeStatus = builder.audioTransCodeStatus;
        isSubscribe = builder.isSubscribe;
        downloadSize = builder.downloadSize;
        status = builder.status;
        prePatch = builder.prePatch;
        postPatch = builder.postPatch;
        richIntroUrl = builder.richIntroUrl;
        hasRichIntro = builder.hasRichIntro;
        pictureBookData = builder.pictureBookData;
        freePages = builder.freePages;
        coverPath = builder.coverPath;
        recordType = builder.recordType;
        isMultiLanguageSupport = builder.isMultiLanguageSupport;
        isZh = builder.isZh;
    }

    /**
     * Mutable collector for PlayInfo values; any field not set keeps its Java default (0, false or
     * null), except isMultiLanguageSupport and isZh, whose defaults are given explicitly below.
     */
    public static final class Builder {
        private long trackUid;
        private long trackId;
        private String title;
        private long duration;
        private boolean isSample;
        private long sampleDuration;
        private boolean isAuthorized;
        private String dataSource;
        private int audioTransCodeStatus;
        private boolean isSubscribe;
        private long downloadSize;
        /**
         * Unlike the other Builder fields this one is public, so it can be written directly as
         * well as through setStatus.
         */
        public int status;
        private String prePatch;
        private String postPatch;
        private String richIntroUrl;
        private int hasRichIntro;
        private String pictureBookData;
        private int freePages;
        private String coverPath;
        private int recordType;
        private boolean isMultiLanguageSupport = false;
        /**
         * Defaults to true, so a built PlayInfo reports isZh as true unless setZh(false) is
         * called.
         */
        private boolean isZh = true;

        private Builder() {
        }

        /**
         * Can be called more than once; each call returns a new PlayInfo that holds the values set
         * so far.
         */
        public PlayInfo build() {
            return new PlayInfo(this);
        }

        /**
         * Reads back the Builder's current flag, so callers can inspect it before calling build().
         */
        public boolean isMultiLanguageSupport() {
            return isMultiLanguageSupport;
        }

        public boolean isZh() {
            return isZh;
        }

        /**
         * Each setter stores its value without checks and returns this, so calls chain in any
         * order before build(); setting the same field twice keeps the last value.
         */
        public Builder setAudioTransCodeStatus(int audioTransCodeStatus) {
            this.audioTransCodeStatus = audioTransCodeStatus;
            return this;
        }

        public Builder setCoverPath(String coverPath) {
            this.coverPath = coverPath;
            return this;
        }

        public Builder setDataSource(String dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        public Builder setDownloadSize(long downloadSize) {
            this.downloadSize = downloadSize;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setFreePages(int freePages) {
            this.freePages = freePages;
            return this;
        }

        public Builder setHasRichIntro(int hasRichIntro) {
            this.hasRichIntro = hasRichIntro;
            return this;
        }

        public Builder setIsAuthorized(boolean isAuthorized) {
            this.isAuthorized = isAuthorized;
            return this;
        }

        public Builder setIsSample(boolean isSample) {
            this.isSample = isSample;
            return this;
        }

        public Builder setMultiLanguageSupport(boolean multiLanguageSupport) {
            isMultiLanguageSupport = multiLanguageSupport;
            return this;
        }

        public Builder setPictureBookData(String pictureBookData) {
            this.pictureBookData = pictureBookData;
            return this;
        }

        public Builder setPostPatch(String postPatch) {
            this.postPatch = postPatch;
            return this;
        }

        public Builder setPrePatch(String prePatch) {
            this.prePatch = prePatch;
            return this;
        }

        public Builder setRecordType(int recordType) {
            this.recordType = recordType;
            return this;
        }

        public Builder setRichIntroUrl(String richIntroUrl) {
            this.richIntroUrl = richIntroUrl;
            return this;
        }

        public Builder setSampleDuration(long sampleDuration) {
            this.sampleDuration = sampleDuration;
            return this;
        }

        public Builder setStatus(int status) {
            this.status = status;
            return this;
        }

        public Builder setSubscribe(boolean subscribe) {
            isSubscribe = subscribe;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTrackId(long trackId) {
            this.trackId = trackId;
            return this;
        }

        public Builder setTrackUid(long trackUid) {
            this.trackUid = trackUid;
            return this;
        }

        public Builder setZh(boolean zh) {
            isZh = zh;
            return this;
        }
    }
}
