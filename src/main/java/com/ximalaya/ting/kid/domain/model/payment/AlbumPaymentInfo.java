/*
 * Immutable description of an album purchase, assembled through the nested Builder and then passed
 * between Android components as a Parcelable or kept through Java serialization. Prices are stored
 * as whole longs in hundredths and exposed as floats in whole units by dividing by 100.
 * writeToParcel and the Parcel constructor must list the fields in the same order and with the
 * same types, since a Parcel carries no field names.
 */
package com.ximalaya.ting.kid.domain.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumPaymentInfo implements PaymentInfo, Serializable, Parcelable {

    /**
     * Fixed so that serialized copies stay readable while the field layout remains compatible.
     */
    private static final long serialVersionUID = 1L;

    public final long albumId;
    public final boolean hasDiscount;
    public final boolean isPep;
    public final String title;
    public final List<OrderExtraItem> extraItems;
    public final String albumName;
    public final String albumCover;
    public final boolean isFinished;
    public final long price;
    public final long vipPrice;
    public final long validityDay;

    /**
     * Copies every builder field; extraItems stays null when extraList was never called.
     */
    public AlbumPaymentInfo(Builder builder) {
        albumId = builder.albumId;
        albumName = builder.albumName;
        albumCover = builder.albumCover;
        isFinished = builder.isFinished;
        price = builder.price;
        vipPrice = builder.vipPrice;
        validityDay = builder.validityDay;
        hasDiscount = builder.hasDiscount;
        isPep = builder.isPep;
        title = builder.title;
        extraItems = builder.extraItems;
    }

    public String getAlbumCover() {
        return albumCover;
    }

    /**
     * Subtracts in long before dividing, e.g. price 1990 and vipPrice 1490 give 500, then 5.0; a
     * vipPrice above price yields a negative result.
     */
    public float getDiscount() {
        return (price - vipPrice) / 100f;
    }

    @Override
    public float getPrice() {
        // E.g. a stored price of 1990 becomes 19.9.
        return price / 100f;
    }

    @Override
    public String getProductName() {
        return albumName;
    }

    @Override
    public float getVipPrice() {
        return vipPrice / 100f;
    }

    /**
     * Each setter returns the builder for chaining; fields left unset keep their defaults (0,
     * false, null) in the built object.
     */
    public static final class Builder {
        private long albumId;
        private String albumName;
        private String albumCover;
        private boolean isFinished;
        private long price;
        private long vipPrice;
        private long validityDay;
        private boolean hasDiscount;
        private boolean isPep;
        private String title;
        private List<OrderExtraItem> extraItems;

        public Builder() {
        }

        public Builder albumId(long albumId) {
            this.albumId = albumId;
            return this;
        }

        public Builder albumName(String albumName) {
            this.albumName = albumName;
            return this;
        }

        public Builder albumCover(String albumCover) {
            this.albumCover = albumCover;
            return this;
        }

        public Builder finished(boolean finished) {
            isFinished = finished;
            return this;
        }

        public Builder price(long price) {
            this.price = price;
            return this;
        }

        public Builder vipPrice(long vipPrice) {
            this.vipPrice = vipPrice;
            return this;
        }

        public Builder validityDay(long validityDay) {
            this.validityDay = validityDay;
            return this;
        }

        public Builder hasDiscount(boolean hasDiscount) {
            this.hasDiscount = hasDiscount;
            return this;
        }

        public Builder isPep(boolean pep) {
            isPep = pep;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder extraList(List<OrderExtraItem> extraItems) {
            // Copies the list so later changes by the caller do not reach the built object; a null
            // argument makes the ArrayList constructor throw NullPointerException.
            this.extraItems = new ArrayList<>(extraItems);
            return this;
        }

        public AlbumPaymentInfo build() {
            return new AlbumPaymentInfo(this);
        }
    }

    /**
     * Rebuilds an instance through the Parcel constructor, which reads fields in the order
     * writeToParcel wrote them.
     */
    public static final Creator<AlbumPaymentInfo> CREATOR = new Creator<AlbumPaymentInfo>() {
        @Override
        public AlbumPaymentInfo createFromParcel(Parcel in) {
            return new AlbumPaymentInfo(in);
        }

        @Override
        public AlbumPaymentInfo[] newArray(int size) {
            return new AlbumPaymentInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.albumId);
        dest.writeString(this.albumName);
        dest.writeString(this.albumCover);
        // Booleans go out as one byte each, 1 or 0, and are read back by testing for nonzero.
        dest.writeByte(this.isFinished ? (byte) 1 : (byte) 0);
        dest.writeLong(this.price);
        dest.writeLong(this.vipPrice);
        dest.writeLong(this.validityDay);
        dest.writeByte(this.hasDiscount ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPep ? (byte) 1 : (byte) 0);
        dest.writeString(this.title);
        // Each OrderExtraItem writes itself; a null list is written as a marker that
        // createTypedArrayList reads back as null.
        dest.writeTypedList(this.extraItems);
    }

    protected AlbumPaymentInfo(Parcel in) {
        this.albumId = in.readLong();
        this.albumName = in.readString();
        this.albumCover = in.readString();
        this.isFinished = in.readByte() != 0;
        this.price = in.readLong();
        this.vipPrice = in.readLong();
        this.validityDay = in.readLong();
        this.hasDiscount = in.readByte() != 0;
        this.isPep = in.readByte() != 0;
        this.title = in.readString();
        this.extraItems = in.createTypedArrayList(OrderExtraItem.CREATOR);
    }
}
