/*
 * One title and content pair attached to an order, carried in AlbumPaymentInfo's extra list
 * through both Parcel and Java serialization. There are no setters, so the public no-argument
 * constructor leaves both fields null.
 */
package com.ximalaya.ting.kid.domain.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class OrderExtraItem implements Parcelable, Serializable {

    private String itemTitle;
    private String itemContent;

    public String getItemContent() {
        return itemContent;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    /**
     * Used by createTypedArrayList in AlbumPaymentInfo to rebuild each item of the list.
     */
    public static final Creator<OrderExtraItem> CREATOR = new Creator<OrderExtraItem>() {
        @Override
        public OrderExtraItem createFromParcel(Parcel in) {
            return new OrderExtraItem(in);
        }

        @Override
        public OrderExtraItem[] newArray(int size) {
            return new OrderExtraItem[size];
        }
    };

    public OrderExtraItem(){
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Title is written before content, and the Parcel constructor reads them in that same
        // order.
        dest.writeString(this.itemTitle);
        dest.writeString(this.itemContent);
    }

    protected OrderExtraItem(Parcel in) {
        this.itemTitle = in.readString();
        this.itemContent = in.readString();
    }
}
