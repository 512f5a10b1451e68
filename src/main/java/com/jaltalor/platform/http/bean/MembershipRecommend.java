/*
 * Describes a recommended membership option, parsed by Gson with mostly the same keys as
 * Membership. Here the prices arrive as numbers, while the extra content and first-purchase info
 * arrive as raw JSON strings. getContinuousFirstBuyInfo parses that string on demand into the
 * inner BuyInfo.
 */
package com.jaltalor.platform.http.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class MembershipRecommend {

    @SerializedName("origin_price")
    private float originPrice;
    @SerializedName("unit_price")
    private float price;
    @SerializedName("item_id")
    private String itemId;
    @SerializedName("promotion_id")
    private String promotionId;
    private String description;
    private String name;
    @SerializedName("prompt")
    private String prompt;
    @SerializedName(value = "extra_content", alternate = {"extraContent"})
    private String extraContent;
    @SerializedName("valid_days")
    private int validDays;
    @SerializedName("promotion_type")
    private String promotionType;
    @SerializedName("active_label")
    private String activeLabel;
    @SerializedName("is_sku_sign")
    private boolean isSkuSign;
    /**
     * Held as text rather than an object, so Gson needs a JSON string here;
     * getContinuousFirstBuyInfo decodes it.
     */
    @SerializedName("continuous_first_buy_info")
    private String continuousFirstBuyInfo;
    @SerializedName("continuous_sku_text")
    private String continuousSkuText;

    public MembershipRecommend() {
    }

    /**
     * Null or empty text gives null. Otherwise every call builds a new Gson and a new BuyInfo, so
     * callers should keep the result rather than call repeatedly.
     */
    public BuyInfo getContinuousFirstBuyInfo() {
        return TextUtils.isEmpty(continuousFirstBuyInfo) ? null : new Gson().fromJson(continuousFirstBuyInfo, BuyInfo.class);
    }

    public String getDescription() {
        return description;
    }

    public String getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public String getPromotionType() {
        return promotionType;
    }

    public String getPrompt() {
        return prompt;
    }

    public boolean isSkuSign() {
        return isSkuSign;
    }

    //包年包月标识
    public boolean isContinuousSkuSign() {
        return isSkuSign && continuousFirstBuyInfo != null;
    }

    public void setActiveLabel(String activeLabel) {
        this.activeLabel = activeLabel;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setOriginPrice(float originPrice) {
        this.originPrice = originPrice;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public class ExtraContent {
        @SerializedName("activity_url")
        private String activityUrl;

        public ExtraContent() {
        }
    }

    /**
     * Unlike Membership.BuyInfo, id and price carry no SerializedName, so the embedded JSON must
     * use the keys id and price.
     */
    public class BuyInfo {
        private String id;
        private float price;
        private String description;
        @SerializedName(value = "corner_mark", alternate = {"active_label"})
        private String cornerMark;

        public BuyInfo() {
        }

        public String getCornerMark() {
            return cornerMark;
        }

        public String getDescription() {
            return description;
        }

        public String getId() {
            return id;
        }

        public float getPrice() {
            return price;
        }
    }
}
