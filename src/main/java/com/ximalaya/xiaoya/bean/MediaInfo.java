package com.ximalaya.xiaoya.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * The audioItem of a play directive: the stream to play and its metadata. Gson fills the fields,
 * so their names equal the JSON keys.
 */
@Keep
public class MediaInfo implements Serializable {
    private Stream stream;
    private MetaData metadata;

    public Stream getStream() {
        return stream;
    }

    public MetaData getMetaData() {
        return metadata;
    }

    @Keep
    public static class Stream implements Serializable {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * Passed on to callers as JSON (NluResult.getmData).
     */
    @Keep
    public static class MetaData implements Serializable {
        private String title;
        private String artist;
        private String album;
        private String albumId;
        private String trackId;
        private String cover;
    }
}
