/*
 * Wraps a limit-free album response as BaseResult plus one LimitFreeAlbum in result.
 * LimitFreeAlbum exposes read-only fields and derives its state by comparing status with the
 * STATUS_ constants. The unlocking state also requires unlockDate to be later than the current
 * clock. Remaining-time text and expiry come from validTime when it is nonzero, otherwise from
 * unlockDate.
 */
package com.jaltalor.platform.http.bean.xmlyres.album;

import com.jaltalor.platform.http.bean.BaseResult;

import java.io.Serializable;

/**
 * 限时免费专辑。
 */
public class LimitFreeAlbumResult extends BaseResult {

    private LimitFreeAlbum result;

    public LimitFreeAlbum getResult() {
        return result;
    }

    public static class LimitFreeAlbum implements Serializable {

        /**
         * These are the status values checked below. Any other status makes isCompleted,
         * isUnlocking, isPending, isAvailable and isOwned all false.
         */
        public static final int STATUS_UNLOCKING = 1;
        public static final int STATUS_PENDING = 2;
        public static final int STATUS_COMPLETED = 3;
        public static final int TYPE_THREE = 3;
        private int activityId;
        private int albumCrowd;
        private int albumOriginId;
        private String albumName;
        private String albumDesc;
        private int albumUid;
        private String albumImgUrl;
        private String albumPrice;
        private long unlockDate;
        private int albumSourceId;
        private int albumType;
        private int identityId;
        private long invalidDate;
        private int status;
        private int type;
        private long validTime;

        private long receiveDate;

        public int getActivityId() {
            return activityId;
        }

        public String getAlbumDesc() {
            return albumDesc;
        }

        public String getAlbumImgUrl() {
            return albumImgUrl;
        }

        public String getAlbumName() {
            return albumName;
        }

        public int getAlbumOriginId() {
            return albumOriginId;
        }

        public int getIdentityId() {
            return identityId;
        }

        public long getInvalidDate() {
            return invalidDate;
        }

        public String getRemainingTimeText() {
            if (validTime == 0) {
                // Takes unlockDate minus now in milliseconds and truncates it to whole days, and
                // the next line takes whole hours modulo 24. Example: 26 hours ahead is 93,600,000
                // ms, which gives 1 day and 2 hours, so the text is 1天2小时. Under one hour both
                // values are zero and the result is an empty string.
                int destay = (int) ((unlockDate - System.currentTimeMillis()) / (24 * 60 * 60 * 1000));
                int desth = (int) ((unlockDate - System.currentTimeMillis()) / (60 * 60 * 1000) % 24);
                StringBuilder builder = new StringBuilder();
                if (destay != 0) {
                    builder.append(destay).append("天");
                }
                if (desth != 0) {
                    builder.append(desth).append("小时");
                }
                return builder.toString();
            } else {
                // Here validTime is divided as a millisecond span, so 604,800,000 gives 7天 and
                // anything under one day gives 0天.
                return (int) (validTime / (24 * 60 * 60 * 1000)) + "天";
            }

        }

        public long getExpireTime() {
            if (validTime == 0) {
                return unlockDate;
            } else {
                return validTime;
            }
        }

        public boolean isCompleted() {
            return status == STATUS_COMPLETED;
        }

        public boolean isUnlocking() {
            // Status 1 alone is not enough: once unlockDate has passed this returns false, and
            // isAvailable follows it.
            return status == STATUS_UNLOCKING && unlockDate > System.currentTimeMillis();
        }

        public boolean isPending() {
            return status == STATUS_PENDING;
        }

        public boolean isAvailable() {
            return isUnlocking() || isPending() || isCompleted();
        }

        /**
         * Unlike isAvailable, an album that is still unlocking does not count as owned.
         */
        public boolean isOwned() {
            return isCompleted() || isPending();
        }

        public boolean isTypeThree() {
            return type == TYPE_THREE;
        }
    }


}
