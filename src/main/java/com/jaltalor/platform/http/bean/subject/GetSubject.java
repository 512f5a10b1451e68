/*
 * Describes a subject response: result wraps one Entity with the subject's name, images, tags and
 * type. The Entity can also hold lists of albums, single audios, paid albums or limited-free
 * activity albums. The TYPE_SUBJECT constants give the subject type codes. Albums and PayAlbum
 * implement StateChecker so callers can ask whether an item is available. Albums also turns its
 * numeric isPaid code into paid and VIP flags.
 */
package com.jaltalor.platform.http.bean.subject;

import com.jaltalor.platform.http.bean.BaseResult;
import com.jaltalor.platform.http.bean.xmlyres.album.LimitFreeAlbumResult;
import com.jaltalor.platform.utils.checker.StateChecker;

import java.io.Serializable;
import java.util.List;

public class GetSubject extends BaseResult {

    /**
     * Subject type codes, as noted beside each; codes 3 and 4 have no constant here.
     */
    public static final int TYPE_SUBJECT_AUDIO = 0;//精品单集
    public static final int TYPE_SUBJECT_ALBUM = 1;//精品专辑
    public static final int TYPE_SUBJECT_PAY_ALBUM = 2;//付费专辑推荐
    public static final int TYPE_SUBJECT_LIMIT_FREE_ALBUM = 5;//限免活动
    public static final int TYPE_SUBJECT_MIX_ALBUM = 6;//专辑
    /**
     * The payload sits under result rather than data.
     */
    private Result result;

    public Result getResult() {
        return result;
    }

    public class Result {
        private Entity entity;

        public Entity getEntity() {
            return entity;
        }
    }

    /**
     * Any of albums, audios, payAlbums and xxmLimitFreeActivityAlbums may be unset, in which case
     * its getter returns null.
     */
    public class Entity implements Serializable {

        private String id;
        private String name;
        private String description;
        private int styleId;
        private int type;
        private String categoryId;
        private List<Albums> albums;
        private List<Audio> audios;
        private List<PayAlbum> payAlbums;
        /**
         * Limited-free albums reuse the item type from the album-result bean instead of a class of
         * their own.
         */
        private List<LimitFreeAlbumResult.LimitFreeAlbum> xxmLimitFreeActivityAlbums;
        private String subheading;//副标题
        private String originSupplierId;
        private String authorImgId;
        private String authorImgPath;
        private String authorName;
        private String backgroundId;
        private String backgroundPath;
        private String detailImgId;
        private String detailImgPath;
        private String imgId;
        private String imgUrl;
        private String status;
        private String language;
        private int isReward;
        private int isShare;
        private String sort;
        private String playCount;
        private List<Tag> tags;

        public List<Albums> getAlbums() {
            return this.albums;
        }

        public List<Audio> getAudios() {
            return this.audios;
        }

        public String getBackgroundPath() {
            return this.backgroundPath;
        }

        public String getDescription() {
            return this.description;
        }

        public String getDetailImgPath() {
            return this.detailImgPath;
        }

        public String getName() {
            return this.name;
        }

        public List<PayAlbum> getPayAlbums() {
            return this.payAlbums;
        }

        public int getStyleId() {
            return this.styleId;
        }

        public List<Tag> getTags() {
            return this.tags;
        }

        public int getType() {
            return this.type;
        }

        public List<LimitFreeAlbumResult.LimitFreeAlbum> getXxmLimitFreeActivityAlbums() {
            return xxmLimitFreeActivityAlbums;
        }
    }

    public class Tag implements Serializable {

        private String id;
        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * Album item whose availability and paid state are derived from its string type and numeric
     * isPaid code.
     */
    public class Albums implements Serializable, StateChecker {

        private String id;
        private long playsCount;
        private String name;
        private String nameEn;
        private String description;
        private String descriptionEn;
        private String imgUrl;
        private String code;
        private int audioCount;
        /**
         * type is a string here, unlike Entity.type, which is an int.
         */
        private String type;
        private String originId;
        private String originCategoryId;
        private String originSupplierId;
        private String tags;
        private String favCount;
        private String xmTags;
        private int isPaid;//1、2、3 为付费，2、3 为 VIP
        private int xxmAgeLevel;
        private int identityId;

        /**
         * True only for the type string "3"; any other type, including null, is unavailable.
         */
        @Override
        public boolean isAvailable() {
            return "3".equals(type);
        }

        public int getAudioCount() {
            return audioCount;
        }

        public String getDescription() {
            return description;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getName() {
            return name;
        }

        public String getOriginId() {
            return originId;
        }

        public long getPlaysCount() {
            return playsCount;
        }

        public String getType() {
            return type;
        }

        public String getXmTags() {
            return xmTags;
        }

        public int getXxmAgeLevel() {
            return xxmAgeLevel;
        }

        /**
         * Codes 1, 2 and 3 count as paid, and 2 and 3 also as VIP. For example, 1 is paid but not
         * VIP, while 0 or any other value is neither.
         */
        public boolean isPaid() {
            return isPaid == 1 || isPaid == 2 || isPaid == 3;
        }

        public boolean isVip() {
            return isPaid == 2 || isPaid == 3;
        }
    }

    /**
     * A paid-album recommendation; isVip reads an int flag where only 1 means VIP.
     */
    public class PayAlbum implements Serializable, StateChecker {

        private String id;
        private String title;
        private String albumId;
        private String description;
        private String url;
        private String imgId;
        private String imgPath;
        private int isVip;

        private int identityId;

        /**
         * Always reports unavailable, whatever its fields hold.
         */
        @Override
        public boolean isAvailable() {
            return false;
        }

        public String getAlbumId() {
            return albumId;
        }

        public String getDescription() {
            return description;
        }

        public String getId() {
            return id;
        }

        public String getImgPath() {
            return imgPath;
        }

        public String getTitle() {
            return title;
        }

        public boolean isVip() {
            return this.isVip == 1;
        }
    }

    /**
     * Single-audio entry with metadata and play counts; it declares no accessors.
     */
    public class Audio implements Serializable {

        private String id;
        private String name;
        private String description;
        private String artist;
        private String imgUrl;
        private int duration;
        private String audioUrl;
        private String code;
        private String sku;
        private String originId;
        private String originSupplierId;
        private String originCategoryId;
        private String originAlbumId;
        private String originAlbumOriginId;
        private long playsCount;
        private String commentsCount;
        private String favoritesCount;
        private String identityId;
    }
}
