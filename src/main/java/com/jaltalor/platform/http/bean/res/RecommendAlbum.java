/*
 * Parses a recommended album page: the response wraps Data, which wraps a QueryCategoryAlbumPage
 * holding Albums. An album's cover URL is not a plain field. extractCoverUrl pulls it lazily from
 * the coverPaths JSON object, and the result is cached in a transient field so later calls skip
 * the scan.
 */
package com.jaltalor.platform.http.bean.res;

import com.jaltalor.platform.utils.JaltalorLog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * 推荐所有专辑
 *
 */
public class RecommendAlbum {
    private int code;
    private String msg;
    private Data data;

    public Data getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Success here means code 1, not 0 as in the other responses, and data is not checked.
     */
    public boolean isSuccess() {
        return code == 1;
    }

    public class Data {

        private boolean success;
        private boolean setSuccess;

        private String error;
        private boolean setError;

        private QueryCategoryAlbumPage queryCategoryAlbumPage;
        private boolean setQueryCategoryAlbumPage;

        public QueryCategoryAlbumPage getQueryCategoryAlbumPage() {
            return queryCategoryAlbumPage;
        }
    }

    public class QueryCategoryAlbumPage {
        private int pageSize;
        private boolean setPageSize;

        private int currentPage;
        private boolean setCurrentPage;

        private int totalCount;
        private boolean setTotalCount;

        private List<Albums> albums;
        private boolean setAlbums;

        private boolean isLast;
        private boolean setIsLast;

        public List<Albums> getAlbums() {
            return albums;
        }
    }

    public class Albums {
        private long createAt;
        private String shortIntro;
        private long sourceId;
        private long sourceType;
        private long albumId;
        private long playCount;
        private String title;
        private String richIntro;
        private int trackCount;
        private boolean isPaid;
        private long uid;
        private boolean isVip;

        private JsonObject coverPaths;

        /**
         * transient keeps Gson from reading or writing this cache. It starts null and then holds
         * the resolved URL, or an empty string when none was found.
         */
        private transient String tempCoverImgUrl;

        public long getAlbumId() {
            return albumId;
        }

        public String getCoverImgUrl() {
            if (tempCoverImgUrl != null) {
                return tempCoverImgUrl;
            }
            tempCoverImgUrl = extractCoverUrl(coverPaths);
            // Null is turned into an empty string, so the cache is non-null after the first call
            // and coverPaths is scanned at most once per album.
            return (tempCoverImgUrl = tempCoverImgUrl != null ? tempCoverImgUrl : "");
        }

        public long getPlayCount() {
            return playCount;
        }

        public String getShortIntro() {
            return shortIntro;
        }

        public String getTitle() {
            return title;
        }

        public int getTrackCount() {
            return trackCount;
        }

        public boolean isPaid() {
            return isPaid;
        }

        public boolean isVip() {
            return isVip;
        }
    }

    /**
     * 从 coverPaths 的各项中查找以 http 开头的 url 字段
     * 找到则返回该值；否则返回空字符串
     */
    private static String extractCoverUrl(JsonObject coverPaths) {
        // Starts empty so that a null object, no match or a parse failure all yield an empty
        // string.
        String coverImgUrl = "";
        if (coverPaths == null) return coverImgUrl;
        try {
            for (String key : coverPaths.keySet()) {
                // Each entry must itself be a JSON object; a non-object entry makes
                // getAsJsonObject throw, which ends the scan through the catch.
                JsonElement element = coverPaths.getAsJsonObject(key).get("url");
                if (element != null) {
                    String url = element.getAsString();
                    // The first url beginning with http wins, in key order. For example, an entry
                    // with a relative path followed by one with an http address yields the http
                    // one.
                    if (url.startsWith("http")) {
                        coverImgUrl = url;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Errors are logged, not thrown, and the empty default is returned.
            JaltalorLog.warnWithThrowable("AlbumsTAG", "parseAlbumImageUrl", e);
        }
        return coverImgUrl;
    }
}
