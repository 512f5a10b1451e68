/*
 * Holds one price entry of an album, mapped by Gson from price_type, price, discounted_price and
 * price_unit. Album keeps a list of these.
 */
package com.jaltalor.platform.http.bean.xmlyres.album;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AlbumPriceTypeDetail implements Serializable {

    @SerializedName("price_type")
    private int priceType;
    @SerializedName("price")
    private float price;
    @SerializedName("discounted_price")
    private float discountedPrice;
    @SerializedName("price_unit")
    private String priceUnit;

}
