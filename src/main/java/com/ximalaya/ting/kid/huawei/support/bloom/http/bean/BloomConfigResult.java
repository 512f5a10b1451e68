/*
 * Response bean for H5 component configuration: Gson fills a private Result whose h5Componet list
 * holds Config entries, and getConfig exposes only the first entry. Config carries addresses for
 * the book report, poster, voice archive, VIP and menu item, plus visibility flags for the VIP
 * entry, album recommendations, book recognition recommendations and the service statement. A
 * nested GifFloatConfig carries the floating GIF's visibility flag, target address and icon. Every
 * field maps to a snake_case JSON key through SerializedName, so renaming a Java field is harmless
 * but changing a key breaks parsing.
 */
package com.ximalaya.ting.kid.huawei.support.bloom.http.bean;

import com.jaltalor.platform.http.bean.BaseResult;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BloomConfigResult extends BaseResult {

    private Result result;

    /**
     * One configuration entry; only the first in the list is ever read through getConfig.
     */
    public static class Config {

        @SerializedName("bloom_book_report_url")
        private String bloomBookReportUrl;

        @SerializedName("bloom_poster_cover_url")
        private String bloomPosterCoverUrl;

        /**
         * The JSON key says audio_zip while the field says voice; both refer to this one value.
         */
        @SerializedName("bloom_audio_zip")
        private String bloomVoiceZipUrl;

        @SerializedName("bloom_poster_open_url")
        private String bloomPosterOpenUrl;

        @SerializedName("bloom_vip_icon_url")
        private String bloomVipIconUrl;

        @SerializedName("bloom_vip_open_url")
        private String bloomVipOpenUrl;

        @SerializedName("bloom_menu_item_name")
        private String bloomMenuItemName;

        @SerializedName("bloom_menu_item_open_url")
        private String bloomMenuItemOpenUrl;

        /**
         * These flags read as false when their key is absent, so a missing key hides the related
         * element.
         */
        @SerializedName("bloom_vip_show")
        private boolean showBloomVip;

        @SerializedName("bloom_album_recommend_show")
        private boolean showBloomAlbumRecommend;

        @SerializedName("bloom_recognize_book_recommend_show")
        private boolean showBloomRecognizeBookRecommend;

        @SerializedName("bloom_service_statement_show")
        private boolean showBloomServiceStatement;

        /**
         * A nested object rather than flat keys; null when the response omits bloom_gif_float.
         */
        @SerializedName("bloom_gif_float")
        private GifFloatConfig gifConfig;

        public String getBloomBookReportUrl() {
            return bloomBookReportUrl;
        }

        public String getBloomMenuItemName() {
            return bloomMenuItemName;
        }

        public String getBloomMenuItemOpenUrl() {
            return bloomMenuItemOpenUrl;
        }

        public String getBloomPosterCoverUrl() {
            return bloomPosterCoverUrl;
        }

        public String getBloomPosterOpenUrl() {
            return bloomPosterOpenUrl;
        }

        public String getBloomVipIconUrl() {
            return bloomVipIconUrl;
        }

        public String getBloomVipOpenUrl() {
            return bloomVipOpenUrl;
        }

        public String getBloomVoiceZipUrl() {
            return bloomVoiceZipUrl;
        }

        /**
         * Callers must handle null, since the nested object may be absent.
         */
        public GifFloatConfig getGifConfig() {
            return gifConfig;
        }

        public boolean isShowBloomAlbumRecommend() {
            return showBloomAlbumRecommend;
        }

        public boolean isShowBloomRecognizeBookRecommend() {
            return showBloomRecognizeBookRecommend;
        }

        public boolean isShowBloomServiceStatement() {
            return showBloomServiceStatement;
        }

        public boolean isShowBloomVip() {
            return showBloomVip;
        }

        /**
         * Setters cover only the string addresses; flags and the GIF settings come solely from
         * parsing.
         */
        public void setBloomBookReportUrl(String bloomBookReportUrl) {
            this.bloomBookReportUrl = bloomBookReportUrl;
        }

        public void setBloomMenuItemName(String bloomMenuItemName) {
            this.bloomMenuItemName = bloomMenuItemName;
        }

        public void setBloomMenuItemOpenUrl(String bloomMenuItemOpenUrl) {
            this.bloomMenuItemOpenUrl = bloomMenuItemOpenUrl;
        }

        public void setBloomPosterCoverUrl(String bloomPosterCoverUrl) {
            this.bloomPosterCoverUrl = bloomPosterCoverUrl;
        }

        public void setBloomPosterOpenUrl(String bloomPosterOpenUrl) {
            this.bloomPosterOpenUrl = bloomPosterOpenUrl;
        }

        public void setBloomVipIconUrl(String bloomVipIconUrl) {
            this.bloomVipIconUrl = bloomVipIconUrl;
        }

        public void setBloomVipOpenUrl(String bloomVipOpenUrl) {
            this.bloomVipOpenUrl = bloomVipOpenUrl;
        }
    }

    @SuppressWarnings({"unused", "SpellCheckingInspection"})
    private static class Result {
        // The key is spelled "h5Componet" and must match the server's spelling exactly, or the
        // list stays null.
        @SerializedName("h5Componet")
        private List<Config> config;

        private String appName;
    }

    /**
     * Read-only from outside: its values are set only when the response is parsed.
     */
    public static class GifFloatConfig {

        @SerializedName("bloom_gif_float_show")
        private boolean showBloomGifFloat;

        @SerializedName("bloom_gif_float_url")
        private String bloomGifFloatUrl;

        @SerializedName("bloom_gif_float_icon")
        private String bloomGifFloatIcon;

        public String getBloomGifFloatIcon() {
            return bloomGifFloatIcon;
        }

        public String getBloomGifFloatUrl() {
            return bloomGifFloatUrl;
        }

        public boolean isShowBloomGifFloat() {
            return showBloomGifFloat;
        }
    }

    /**
     * Returns null when the result, its list or the list's first element is missing; with two
     * entries, only index 0 is returned.
     */
    public Config getConfig() {
        if ((null == result) || (null == result.config) || (0 == result.config.size())) {
            return null;
        }
        return result.config.get(0);
    }
}
