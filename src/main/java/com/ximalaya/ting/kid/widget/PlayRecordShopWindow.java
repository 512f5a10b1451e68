/*
 * ShopWindow for play records: each accessor reads one field of the record, giving the cover
 * image, the album name as title, the shelf flag as stock state and the record's VIP type.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord;

public class PlayRecordShopWindow extends ShopWindow<PlayRecord> {

    public PlayRecordShopWindow(Context context) {
        super(context);
    }

    public PlayRecordShopWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayRecordShopWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String getImageUrl(PlayRecord data) {
        return data.coverImageUrl;
    }

    @Override
    protected String getTitle(PlayRecord data) {
        return data.albumName;
    }

    @Override
    protected boolean isOutOfStock(PlayRecord data) {
        // The record stores on-shelf while ShopWindow asks for out-of-stock, hence the negation.
        return !data.isOnShelf;
    }

    @Override
    protected int getVipType(PlayRecord data) {
        return data.vipType;
    }
}
