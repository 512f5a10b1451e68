/*
 * Playable media for a picture book. Its identity lives in an Id built from a ResId plus trial and
 * record flags, while the optional PictureBook supplies titles, paths, duration and access data.
 * Most getters return null, 0 or false until setPictureBook or the two-argument constructor
 * provides a book, but getPlayRecordInjector uses the book without a check. Equality depends only
 * on the Id, so media with and without a loaded book are equal when their Ids match.
 */
package com.ximalaya.ting.kid.xmplayeradapter.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.book.PictureBook;
import com.ximalaya.ting.kid.domain.model.book.PictureBookDetail;
import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord;
import com.ximalaya.ting.kid.domain.model.userdata.PlayRecordSupportable;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.MediaId;

import java.io.Serializable;

public class PictureBookMedia extends Media<PictureBookMedia.Id> implements Parcelable, Serializable, PlayRecordSupportable {

    /**
     * Two Ids are equal only when resId and both flags match, so a trial Id and a full Id for the
     * same book differ.
     */
    public static class Id implements MediaId, Serializable {

        private static final long serialVersionUID = 1L;

        private ResId resId;
        private boolean trialFlag;
        private boolean recordFlag;

        /**
         * Chains to the three-argument constructor with trialFlag false and recordFlag true.
         */
        public Id(ResId resId) {
            this(resId, false);
        }

        public ResId getResId2() {
            return resId;
        }

        public boolean isTrial() {
            return trialFlag;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof Id))
                return false;

            Id id = (Id) o;

            if (trialFlag != id.trialFlag)
                return false;
            if (recordFlag != id.recordFlag)
                return false;
            return resId != null ? resId.equals(id.resId) : id.resId == null;
        }

        /**
         * Prints only resId, so Ids that differ only in their flags give the same text.
         */
        @Override
        public String toString() {
            return "Id{" +
                    "resId=" + resId +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The flags are written as ints 1/0 after the resId, in the order the Parcel
            // constructor reads them back.
            dest.writeParcelable(resId, flags);
            dest.writeInt(trialFlag ? 1 : 0);
            dest.writeInt(recordFlag ? 1 : 0);
        }

        public Id(ResId resId, boolean trialFlag) {
            this(resId, trialFlag, true);
        }

        public Id(ResId resId, boolean trialFlag, boolean recordFlag) {
            this.resId = resId;
            this.trialFlag = trialFlag;
            this.recordFlag = recordFlag;
        }

        protected Id(Parcel in) {
            resId = in.readParcelable(ResId.class.getClassLoader());
            trialFlag = in.readInt() == 1;
            recordFlag = in.readInt() == 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Id> CREATOR = new Creator<Id>() {
            @Override
            public Id createFromParcel(Parcel in) {
                return new Id(in);
            }

            @Override
            public Id[] newArray(int size) {
                return new Id[size];
            }
        };
    }

    private static final long serialVersionUID = 1L;

    private PictureBook pictureBook;

    public PictureBookMedia(Id mid) {
        this(mid, null);
    }

    public String getBookTitle() {
        return pictureBook == null ? null : pictureBook.getPictureBookDetail().getTitle();
    }

    public String getBookName() {
        return pictureBook == null ? null : pictureBook.getName();
    }

    public String getCoverImageUrl() {
        return pictureBook == null ? null : pictureBook.getCoverImage();
    }

    public String getDataPath() {
        return pictureBook == null ? null : pictureBook.getData();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof PictureBookMedia)) {
            return false;
        }

        PictureBookMedia box = (PictureBookMedia) obj;

        return getMediaId() != null ? getMediaId().equals(box.getMediaId()) : box.getMediaId() == null;
    }

    public String getPlayPath() {
        return pictureBook == null ? null : pictureBook.getPlayPath();
    }

    public long getDuration4() {
        return pictureBook == null ? 0 : pictureBook.getDuration();
    }

    @Override
    public PlayRecordInjector getPlayRecordInjector() {
        // Needs pictureBook to be set, since it is used without a null check. Duration is passed
        // as (int) duration * 1000, where the cast binds before the multiply, so 90 becomes 90000.
        return new PlayRecordInjector(getMediaId().getResId2(), pictureBook.getPictureBookDetail().getTitle(),
                pictureBook.getName(), pictureBook.getPictureBookDetail().getCoverPath(),
                pictureBook.getPictureBookDetail().getVipType(), pictureBook.getPictureBookDetail().getLabelType(),
                (int) pictureBook.getDuration() * 1000, pictureBook.isZh()) {
            @Override
            public PlayRecordInjector injectDuration(PlayRecord.Builder builder, int value) {
                return super.injectDuration(builder, value / 1000);
            }

            @Override
            public PlayRecordInjector injectPosition(PlayRecord.Builder builder, int value) {
                return super.injectPosition(builder, value / 1000);
            }

            @Override
            public PlayRecordInjector injectResId(PlayRecord.Builder builder) {
                builder.setAlbumId(getResId().getGroupId())
                        .setTrackId(getResId().getId())
                        .setPlayRecordType(2);
                return this;
            }
        };
    }

    public int getFreePageCount() {
        return this.pictureBook == null ? 0 : this.pictureBook.getFreePageCounts();
    }

    public long getBookId() {
        // Reads the id from the book's own ResId, not from the media Id, and gives 0 when no book
        // is set.
        return this.pictureBook == null ? 0 : this.pictureBook.getResId().getId();
    }

    public PictureBook getPictureBook() {
        return pictureBook;
    }

    public PictureBookDetail getPictureBookDetail() {
        return pictureBook == null ? null : pictureBook.getPictureBookDetail();
    }

    public int getVipType2() {
        return this.pictureBook == null ? 0 : this.pictureBook.getPictureBookDetail().getVipType();
    }

    /**
     * These three checks return false without a book. Otherwise they look up the detail's record
     * by the media Id's ResId id and read its authorization, its free type (2 counts as free) or
     * its try-out flag.
     */
    public boolean isAuthorized2() {
        return this.pictureBook != null
                && this.pictureBook.getPictureBookDetail().getRecord(getMediaId().getResId2().getId()).isAuthorized();
    }

    public boolean isFreeBook() {
        return this.pictureBook != null
                && this.pictureBook.getPictureBookDetail().getRecord(getMediaId().getResId2().getId())
                .getFreeType() == 2;
    }

    public boolean isTryOut2() {
        return this.pictureBook != null
                && this.pictureBook.getPictureBookDetail().getRecord(getMediaId().getResId2().getId()).isTryOut();
    }

    /**
     * Returns this for chaining; the Id is unchanged, so equality with other media is not
     * affected.
     */
    public PictureBookMedia setPictureBook(PictureBook pictureBook) {
        this.pictureBook = pictureBook;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);

        // The book follows the parent data and may be null; writeParcelable records the null so
        // readParcelable below restores it.
        parcel.writeParcelable(pictureBook, flags);
    }

    public PictureBookMedia(Id mid, PictureBook pictureBook) {
        super(mid);
        this.pictureBook = pictureBook;
    }

    protected PictureBookMedia(Parcel in) {
        super(in);
        // Must read in the same order writeToParcel writes: parent fields first, then the book.
        pictureBook = in.readParcelable(PictureBook.class.getClassLoader());
    }

    public static final Creator<PictureBookMedia> CREATOR = new Creator<PictureBookMedia>() {
        @Override
        public PictureBookMedia createFromParcel(Parcel in) {
            return new PictureBookMedia(in);
        }

        @Override
        public PictureBookMedia[] newArray(int size) {
            return new PictureBookMedia[size];
        }
    };
}
