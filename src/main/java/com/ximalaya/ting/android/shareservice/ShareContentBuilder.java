package com.ximalaya.ting.android.shareservice;

import android.text.TextUtils;

/**
 * Builds a ShareContent step by step. Content with an audio url is shared as audio (type 0),
 * anything else as a web page (type 3).
 */
public class ShareContentBuilder {

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {
        private String title;
        private String description;
        private String url;
        private String audioUrl;
        private String imageUrl;
        private String source;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setAudioUrl(String audioUrl) {
            this.audioUrl = audioUrl;
            return this;
        }

        /**
         * The thumb is loaded from this url when the share runs.
         */
        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        /**
         * Where the share starts from; reported as the content type.
         */
        public Builder setSource(String source) {
            this.source = source;
            return this;
        }

        public ShareContent build() {
            ShareContent content = new ShareContent();
            content.setShareType(TextUtils.isEmpty(audioUrl) ? 3 : 0);
            content.setTitle(title);
            content.setContent(description);
            content.setUrl(url);
            content.setAudioUrl(audioUrl);
            content.setThumbSource(imageUrl);
            content.setContentType(source);
            return content;
        }
    }
}
