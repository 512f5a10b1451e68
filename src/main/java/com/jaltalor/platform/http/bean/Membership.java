/*
 * Carries one membership purchase option parsed from JSON by Gson, using SerializedName where the
 * JSON keys are snake case. Prices are kept as strings: the getters parse them to floats and the
 * setters turn floats back into strings. The nested BuyInfo holds the first-purchase offer for
 * continuous subscriptions, and Button holds four strings for opening and renewing, for oneself or
 * for others.
 */
package com.jaltalor.platform.http.bean;

import com.jaltalor.platform.utils.DensityUtils;
import com.google.gson.annotations.SerializedName;

public class Membership {

    /**
     * Stored as text; getOriginPrice parses it on every read with DensityUtils.parseFloat.
     */
    @SerializedName("origin_price")
    private String originPrice;
    @SerializedName("unit_price")
    private String price;
    @SerializedName("item_id")
    private String itemId;
    @SerializedName("promotion_id")
    private String promotionId;
    private String description;
    private String name;
    @SerializedName("prompt")
    private String prompt;
    /**
     * Accepts either the extra_content or the extraContent key; if both appear, Gson keeps the one
     * it reads last.
     */
    @SerializedName(value = "extra_content", alternate = {"extraContent"})
    private ExtraContent extraContent;
    @SerializedName("valid_days")
    private int validDays;
    @SerializedName("promotion_type")
    private String promotionType;
    @SerializedName("active_label")
    private String activeLabel;
    @SerializedName("active_icon")
    private String activeIcon;
    @SerializedName("is_sku_sign")
    private boolean isSkuSign;
    @SerializedName("continuous_first_buy_info")
    private BuyInfo continuousFirstBuyInfo;
    @SerializedName("continuous_sku_text")
    private String continuousSkuText;
    @SerializedName("exist_first_buy_sign_sku")
    private boolean existFirstBuySignSku;

    public String getActiveIcon() {
        return activeIcon;
    }

    public String getActiveLabel() {
        return activeLabel;
    }

    public BuyInfo getContinuousFirstBuyInfo() {
        return continuousFirstBuyInfo;
    }

    public String getDescription() {
        return description;
    }

    public ExtraContent getExtraContent() {
        return extraContent;
    }

    public String getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public float getOriginPrice() {
        return DensityUtils.parseFloat(originPrice);
    }

    public float getPrice() {
        return DensityUtils.parseFloat(price);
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
        // True only when the SKU flag is set and the JSON also carried a continuous_first_buy_info
        // object. A set flag without that object gives false.
        return isSkuSign && continuousFirstBuyInfo != null;
    }

    public void setActiveIcon(String activeIcon) {
        this.activeIcon = activeIcon;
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

    /**
     * Converts with String.valueOf, so 12.0f is stored as "12.0" and read back through the same
     * parse used for JSON values.
     */
    public void setOriginPrice(float originPrice) {
        this.originPrice = String.valueOf(originPrice);
    }

    public void setPrice(float price) {
        this.price = String.valueOf(price);
    }

    public static class ExtraContent {
        @SerializedName("activity_url")
        private String activityUrl;
        @SerializedName("img_button_url")
        private String imgButtonUrl;

        public ExtraContent() {
        }

        public String getActivityUrl() {
            return activityUrl;
        }
    }

    public static class BuyInfo {
        /**
         * Uses the same item_id and unit_price keys as the outer membership, so one JSON offer
         * shape fills both.
         */
        @SerializedName("item_id")
        private String id;
        @SerializedName("unit_price")
        private String price;
        private String description;
        private boolean subscribeForRedeemCode;
        /**
         * Reads corner_mark, or active_label when the JSON uses that key instead.
         */
        @SerializedName(value = "corner_mark", alternate = {"active_label"})
        private String cornerMark;
        @SerializedName("active_icon")
        private String activeIcon;
        /**
         * Public and without an annotation, so Gson fills it from a JSON key named button.
         */
        public Button button;

        public BuyInfo() {
        }

        public String getActiveIcon() {
            return activeIcon;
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
            return DensityUtils.parseFloat(price);
        }
    }

    public static class Button {
        @SerializedName("open_for_me")
        private String openForMe;
        @SerializedName("renew_for_me")
        private String renewForMe;
        @SerializedName("open_for_others")
        private String openForOthers;
        @SerializedName("renew_for_others")
        private String renewForOthers;

        public Button() {
        }
    }
}
