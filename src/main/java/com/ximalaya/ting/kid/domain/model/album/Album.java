/*
 * Album record for content listings, built once from a Builder: most fields are final, while a
 * few, such as position, recSrc, recTrack, subscribe, action, actionType and albumType, stay
 * public and writable. Callers get a Builder from createBuilder, chain its setters and call build,
 * which passes the builder to the protected constructor that copies the builder's values across.
 * Subclasses reuse this path by extending Builder and calling super(builder). Two integer codes
 * drive the helpers. The type field, with the TYPE_* constants, feeds the isFree/isVip/isPayable
 * predicates and getTracePaymentType. The albumType field, with the ALBUM_TYPE_* constants, feeds
 * getAlbumTypeContent, isPicBook and isExampleClass.
 */
package com.ximalaya.ting.kid.domain.model.album;

import android.text.TextUtils;

import com.ximalaya.ting.kid.domain.model.column.ColumnItem;
import com.ximalaya.ting.kid.domain.model.common.Name;
import com.ximalaya.ting.kid.domain.model.common.Tag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * id and name live in Name and are set through the super call in the constructor; toString reads
 * them from there.
 */
public class Album extends Name implements ColumnItem, Serializable {

    /**
     * Codes held in type and compared by the payment predicates below. In this class
     * getTracePaymentType reports TYPE_VIP_AND_PAYABLE with the same label as TYPE_NORMAL, because
     * only isVip and isPayable are tested there.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_VIP = 1;
    public static final int TYPE_PAYABLE = 2;
    public static final int TYPE_VIP_AND_PAYABLE = 3;
    public static final int TYPE_LIMIT_FREE = 3;

    public static final long TYPE_ALBUM = 2L;
    public final boolean isReadSupported;
    public final boolean isFinished;
    public final String createTime;
    public final int type;
    public final String briefIntro;
    /**
     * Never null: the builder starts it as an empty list, and setTags turns null into an empty
     * list. newTags has no such default.
     */
    public final List<Tag> tags;
    public final List<Tag> newTags;
    public final int trackCount;
    public final long playTimes;
    public final String coverImageUrl;
    public final long uid;
    /**
     * Unlike the final fields above, these can be reassigned after build; the builder only
     * supplies their starting values.
     */
    public int position;
    public String recSrc;
    public String recTrack;
    public boolean subscribe;
    public String action;
    public int actionType;

    /**
     * Possible actionType codes; this class stores action and actionType without interpreting
     * either.
     */
    public static final int ACTION_TYPE_JUMP_ALBUM = 1;
    public static final int ACTION_TYPE_JUMP_SCHEMA = 2;

    /**
     * Not final, so getAlbumTypeTrack, isPicBook and isExampleClass read whatever value it holds
     * at call time, not necessarily the built one.
     */
    public int albumType;
    public final int labelType;
    public final boolean isPurchased;
    private String publicationCoverPath;
    public final boolean isSampleAlbumTimeLimited;
    public final long sampleAlbumExpireTime;
    //专辑是否限时
    public final boolean isAlbumTimeLimited;
    public final long expireTime;
    public long sourceId;
    /**
     * Kept as text; getLevelInt parses it again on every call.
     */
    public String level;
    public List<String> levelLabels;
    public List<String> labels;
    public LevelInfo levelInfo;

    /**
     * Content-form codes for albumType. getAlbumTypeContent gives labels for codes 0 to 7;
     * ALBUM_TYPE_PUBLISH has no label there.
     */
    public static final int ALBUM_TYPE_ALBUM = 0;//专辑
    public static final int ALBUM_TYPE_READ = 1;//专辑+读
    public static final int ALBUM_TYPE_PIC_BOOK = 2;//绘本
    public static final int ALBUM_TYPE_EXAMPLE_CLASS = 3;//示范性课程
    public static final int ALBUM_TYPE_CLASS = 4;//老课程
    public static final int ALBUM_TYPE_PEP = 5;//人教
    public static final int ALBUM_TYPE_LIVE = 6;//新的直播课
    public static final int ALBUM_TYPE_LIVE_1V1 = 7;//1v1外教课
    public static final int ALBUM_TYPE_PUBLISH = 9;

    public AlbumDetailRankInfo albumRankInfoVO;

    /**
     * The Builder constructor is protected, so code outside this package and its subclasses gets a
     * builder only through this factory.
     */
    public static Builder createBuilder() {
        return new Builder();
    }

    /**
     * Protected, so instances come from build() or from subclass constructors such as
     * AlbumDetail's. Lists are stored by reference: tags and newTags are whatever the builder
     * holds at build time, which for newTags is null when setNewTags was never called.
     */
    protected Album(Builder builder) {
        super(builder.id, builder.name);
        this.isFinished = builder.isFinished;
        this.createTime = builder.createTime;
        this.type = builder.type;
        this.briefIntro = builder.briefIntro;
        this.tags = builder.tags;
        this.newTags = builder.newTags;
        this.trackCount = builder.trackCount;
        this.playTimes = builder.playTimes;
        this.coverImageUrl = builder.coverImageUrl;
        this.uid = builder.uid;
        this.isReadSupported = builder.isReadSupported;
        this.position = builder.position;
        this.recSrc = builder.recSrc;
        this.recTrack = builder.recTrack;
        this.subscribe = builder.subscribe;
        this.action = builder.action;
        this.actionType = builder.actionType;
        this.albumType = builder.albumType;
        this.labelType = builder.labelType;
        this.isSampleAlbumTimeLimited = builder.isSampleAlbumTimeLimited;
        this.sampleAlbumExpireTime = builder.sampleAlbumExpireTime;
        this.isAlbumTimeLimited = builder.isAlbumTimeLimited;
        this.publicationCoverPath = builder.publicationCoverPath;
        this.expireTime = builder.expireTime;
        this.sourceId = builder.sourceId;
        this.level = builder.level;
        this.levelLabels = builder.levelLabels;
        this.labels = builder.labels;
        this.levelInfo = builder.levelInfo;
        this.isPurchased = builder.isPurchased;
        this.albumRankInfoVO = builder.albumRankInfoVO;
    }


    public AlbumDetailRankInfo getAlbumRankInfoVO() {
        return albumRankInfoVO;
    }

    /**
     * Parses level as a decimal int. It returns -1 when level is null, empty or not a number: "3"
     * gives 3, "L3" gives -1. A stored "-1" therefore looks the same as a missing level.
     */
    public int getLevelInt() {
        if (TextUtils.isEmpty(level)) {
            return -1;
        }
        try {
            return Integer.parseInt(level);
        } catch (Exception e) {
            return -1;
        }
    }


    /**
     * Label for the current albumType, taken from the static mapping below.
     */
    public String getAlbumTypeTrack() {
        return getAlbumTypeContent(albumType);
    }

    /**
     * Static so callers can label a raw albumType without an instance. Unmatched codes, including
     * ALBUM_TYPE_PUBLISH, fall through the switch and return the initial empty string, never null.
     */
    public static String getAlbumTypeContent(int albumType) {
        String albumTypeTrack = "";
        switch (albumType) {
            case ALBUM_TYPE_ALBUM:
                albumTypeTrack = "专辑";
                break;
            case ALBUM_TYPE_READ:
                albumTypeTrack = "专辑+读";
                break;
            case ALBUM_TYPE_PIC_BOOK:
                albumTypeTrack = "绘本";
                break;
            case ALBUM_TYPE_EXAMPLE_CLASS:
                albumTypeTrack = "示范性课程";
                break;
            case ALBUM_TYPE_CLASS:
                albumTypeTrack = "老课程";
                break;
            case ALBUM_TYPE_PEP:
                albumTypeTrack = "人教";
                break;
            case ALBUM_TYPE_LIVE:
                albumTypeTrack = "新的直播课";
                break;
            case ALBUM_TYPE_LIVE_1V1:
                albumTypeTrack = "1v1外教课";
                break;
        }
        return albumTypeTrack;
    }

    /***
     * 是否是示范性课程
     */
    public boolean isExampleClass() {
        return albumType == ALBUM_TYPE_EXAMPLE_CLASS;
    }

    /**
     * These predicates read the final type code. AlbumDetail overrides them to read newPayType
     * instead, so on an AlbumDetail they can disagree with the type field.
     */
    public boolean isVipAndPayable() {
        return type == TYPE_VIP_AND_PAYABLE;
    }

    public boolean isFree() {
        return type == TYPE_NORMAL;
    }

    public boolean isVip() {
        return type == TYPE_VIP;
    }

    /**
     * Same test as isPayable: both are true only for TYPE_PAYABLE.
     */
    public boolean isSingleBuy() {
        return type == TYPE_PAYABLE;
    }

    public boolean isPayable() {
        return type == TYPE_PAYABLE;
    }

    public boolean isPicBook() {
        return albumType == ALBUM_TYPE_PIC_BOOK;
    }

    /**
     * Tests isVip before isPayable; anything else, including TYPE_VIP_AND_PAYABLE, gets the free
     * label. Because it calls the overridable predicates, on an AlbumDetail the outcome follows
     * newPayType.
     */
    public String getTracePaymentType() {
        if (isVip()) {
            return "会员";
        } else if (isPayable()) {
            return "单购";
        } else {
            return "免费";
        }
    }

    /**
     * Static form taking a raw type code. TYPE_VIP gives the VIP label and TYPE_PAYABLE the
     * single-purchase label. Codes 0 and 3, and any other value, give the free label.
     */
    public static String getTracePaymentType(int type) {
        String str;
        if (type == TYPE_VIP) {
            str = "会员";
        } else {
            if (type == TYPE_PAYABLE) {
                str = "单购";
            } else {
                str = "免费";
            }
        }
        return str;
    }

    public void setAlbumRankInfoVO(AlbumDetailRankInfo albumRankInfoVO) {
        this.albumRankInfoVO = albumRankInfoVO;
    }

    /**
     * Prints only a subset of fields, leaving out albumType, labels and time-limit data, so two
     * albums that differ in those print alike.
     */
    @Override
    public String toString() {
        return "Album{" +
                "uid=" + uid +
                ", isFinished=" + isFinished +
                ", createTime='" + createTime + '\'' +
                ", type=" + type +
                ", briefIntro='" + briefIntro + '\'' +
                ", tags=" + tags +
                ", trackCount=" + trackCount +
                ", playTimes=" + playTimes +
                ", coverImageUrl='" + coverImageUrl + '\'' +
                ", name='" + name + '\'' +
                ", id=" + id +
                '}';
    }

    /**
     * Collects Album's values; each setter stores one value and returns this for chaining. Unset
     * primitives stay 0 or false and unset references stay null, except tags, which the
     * constructor starts as an empty list.
     */
    public static class Builder {
        private String briefIntro;
        private String coverImageUrl;
        private String createTime;
        private boolean isFinished;
        private boolean isReadSupported;
        private List<Tag> tags;
        private List<Tag> newTags;
        private int trackCount;
        private int type;
        private long playTimes;
        private String name;
        private long id;
        private long uid;
        private int position;
        private String recSrc;
        private String recTrack;
        private boolean subscribe;
        private String action;
        private int actionType;
        private int albumType;
        private int labelType;
        private String level;
        private boolean isSampleAlbumTimeLimited;
        private long sampleAlbumExpireTime;
        //专辑是否限时
        private boolean isAlbumTimeLimited;
        private long expireTime;
        public long sourceId;
        private List<String> levelLabels;
        private List<String> labels;
        private LevelInfo levelInfo;

        private boolean isPurchased;
        public AlbumDetailRankInfo albumRankInfoVO;
        public String publicationCoverPath;

        /**
         * Starts tags as an empty mutable list, so build() without setTags yields an empty list
         * rather than null.
         */
        protected Builder() {
            super();
            tags = new ArrayList<>();
        }

        /**
         * Each call makes a new Album from the builder's current values. The builder stays usable,
         * and list objects passed to its setters are shared by every album it builds.
         */
        public Album build() {
            return new Album(this);
        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public Builder setActionType(int actionType) {
            this.actionType = actionType;
            return this;
        }

        /**
         * Fills expireTime. AlbumDetail.Builder overrides this to write its own field of that name
         * instead.
         */
        public Builder setAlbumExpireTime(long expireTime) {
            this.expireTime = expireTime;
            return this;
        }

        public Builder setAlbumRankInfoVO(AlbumDetailRankInfo albumRankInfoVO) {
            this.albumRankInfoVO = albumRankInfoVO;
            return this;
        }

        public Builder setAlbumType(int albumType) {
            this.albumType = albumType;
            return this;
        }

        public Builder setBriefIntro(String briefIntro) {
            this.briefIntro = briefIntro;
            return this;
        }

        public Builder setCoverImageUrl(String coverImageUrl) {
            this.coverImageUrl = coverImageUrl;
            return this;
        }

        public Builder setCreateTime(String createTime) {
            this.createTime = createTime;
            return this;
        }

        public Builder setId(long id) {
            this.id = id;
            return this;
        }

        public Builder setIsAlbumTimeLimited(boolean isAlbumTimeLimited) {
            this.isAlbumTimeLimited = isAlbumTimeLimited;
            return this;
        }

        public Builder setIsFinished(boolean isFinished) {
            this.isFinished = isFinished;
            return this;
        }

        public Builder setIsSampleAlbumTimeLimited(boolean isSampleAlbumTimeLimited) {
            this.isSampleAlbumTimeLimited = isSampleAlbumTimeLimited;
            return this;
        }

        public Builder setLabelType(int labelType) {
            this.labelType = labelType;
            return this;
        }

        public Builder setLabels(List<String> labels) {
            this.labels = labels;
            return this;
        }

        public Builder setLevel(String level) {
            this.level = level;
            return this;
        }

        public Builder setLevelInfo(LevelInfo levelInfo) {
            this.levelInfo = levelInfo;
            return this;
        }

        public Builder setLevelLabels(List<String> levelLabels) {
            this.levelLabels = levelLabels;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setNewTags(List<Tag> newTags) {
            // Null becomes an empty list, and the result is a read-only view. Callers cannot
            // modify it through the Album, but later changes to the passed list still show
            // through.
            this.newTags = Collections.unmodifiableList(newTags == null ? new ArrayList<>() : newTags);
            return this;
        }

        public Builder setPlayTimes(long playTimes) {
            this.playTimes = playTimes;
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setPublicationCoverPath(String publicationCoverPath) {
            this.publicationCoverPath = publicationCoverPath;
            return this;
        }

        public Builder setPurchased(boolean purchased) {
            isPurchased = purchased;
            return this;
        }

        public Builder setReadSupported(boolean readSupported) {
            isReadSupported = readSupported;
            return this;
        }

        public Builder setRecSrc(String recSrc) {
            this.recSrc = recSrc;
            return this;
        }

        public Builder setRecTrack(String recTrack) {
            this.recTrack = recTrack;
            return this;
        }

        public Builder setSampleAlbumExpireTime(long sampleAlbumExpireTime) {
            this.sampleAlbumExpireTime = sampleAlbumExpireTime;
            return this;
        }

        public Builder setSourceId(long sourceId) {
            this.sourceId = sourceId;
            return this;
        }

        public Builder setSubscribe(boolean subscribe) {
            this.subscribe = subscribe;
            return this;
        }

        public Builder setTags(List<Tag> tags) {
            // Same handling as setNewTags; it replaces the empty default set by the constructor.
            this.tags = Collections.unmodifiableList(tags == null ? new ArrayList<>() : tags);
            return this;
        }

        public Builder setTrackCount(int trackCount) {
            this.trackCount = trackCount;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setUid(long uid) {
            this.uid = uid;
            return this;
        }
    }
}
