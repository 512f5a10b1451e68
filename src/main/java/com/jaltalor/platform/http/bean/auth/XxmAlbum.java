/*
 * Holds an album lookup reply: code, message and a Result describing the album's ids, categories,
 * cover, counts, payment and VIP flags, and timestamps. isSuccess accepts only code 10000.
 */
package com.jaltalor.platform.http.bean.auth;

/**
 * XxmAlbum
 */

public class XxmAlbum {
    private int code;
    private String msg;
    private Result result;

    /**
     * Returns 0 when result is absent, so 0 also signals that there is no album; only source_id is
     * exposed from Result.
     */
    public long getSourceId() {
        if (result != null) {
            return result.source_id;
        }
        return 0;
    }

    public boolean isSuccess() {
        return code == 10000;
    }

    public class Result {
        private long album_id;
        private String age_groups;
        private long album_uid;
        private String categories;
        private String cover_path;
        private String created_at;
        private int has_free_track;
        private int is_finished;
        private int is_paid;
        private String is_subscribe;
        private int is_vip;
        private int pay_type;
        private String price;
        private int record_desc;
        private String short_intro;
        private long source_id;
        private int status;
        private int subscription_count;
        private String tags;
        private String title;
        private int track_count;
        private String updated_at;
        private long play_count;
    }

}
