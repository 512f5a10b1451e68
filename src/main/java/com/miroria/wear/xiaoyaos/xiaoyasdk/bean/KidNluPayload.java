/*
 * Holds an NLU response payload and gives null-tolerant access to its player item, search result
 * list and speech text. The search list arrives unparsed inside the SDK's SearchResult.
 * getSearchList parses it with Gson on first use into album or track objects, caches the result on
 * that SearchResult, and returns the cache on later calls. PlayerItemInfo and OutputSpeech are
 * plain field holders, and Data groups searchResult with playerItemInfo.
 */
package com.miroria.wear.xiaoyaos.xiaoyasdk.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.xiaoya.bean.NluAlbum;
import com.ximalaya.xiaoya.bean.NluPayload;
import com.ximalaya.xiaoya.bean.NluPlayable;
import com.ximalaya.xiaoya.bean.NluTrack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// 小雅服务端的NLU字段
public class KidNluPayload implements Serializable {
    private Data data;
    private OutputSpeech outputSpeech;

    public PlayerItemInfo getPlayerItemInfo() {
        // Returns null when either data or its player item is absent.
        if (data != null && data.playerItemInfo != null) {
            return data.playerItemInfo;
        }
        return null;
    }

    public List<NluPlayable> getSearchList() {
        List<NluPlayable> list;
        // Without data, a search result or a raw list, a fresh empty list is returned on each call
        // and nothing is cached.
        if (data != null
                && data.searchResult != null && data.searchResult.getList() != null) {
            // A cached list skips parsing, so the first successful call fixes the result until the
            // SearchResult changes.
            if ((list = data.searchResult.getListParsed()) != null) {
                return list;
            }
            // A parse error, or a type that is neither album nor track, caches an empty list, so
            // that input is not parsed again.
            try {
                Gson gson = new Gson();
                if (data.searchResult.isAlbum()) {
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds NluAlbum objects instead of maps.
                    data.searchResult.setListParsed(gson.fromJson(data.searchResult.getList(), new TypeToken<List<NluAlbum>>() {
                    }.getType()));
                } else if (data.searchResult.isTrack()) {
                    data.searchResult.setListParsed(gson.fromJson(data.searchResult.getList(), new TypeToken<List<NluTrack>>() {
                    }.getType()));
                } else {
                    data.searchResult.setListParsed(new ArrayList<NluPlayable>());
                }
            } catch (Exception e) {
                data.searchResult.setListParsed(new ArrayList<NluPlayable>());
            }
            // Returns the cached list object itself, shared by every caller. If Gson yielded null,
            // null is cached and returned, and the next call parses again.
            return data.searchResult.getListParsed();
        } else {
            return new ArrayList<>();
        }
    }

    public String getSpeechText() {
        // An empty string when outputSpeech is absent, but null when outputSpeech is present
        // without text.
        return outputSpeech != null ? outputSpeech.text : "";
    }

    public static class PlayerItemInfo implements Serializable {
        private boolean _urlHook;
        private String album;
        private String albumId;
        private String categoryId;
        private String title;
        private boolean _urlHookPlayed;
        private String hitType;
        private String albumUid;
        private String audioVoice;
        private String id;
        private String playUrlType;
        private String ABtest;
        private String doubanId;
        private String type;
        private String artist;
        private String artistId;
        private String picSmall;
        private String source;
        private String sqAudioVoice;
        private String vipFirstStatus;
        private String channelName;
        private String url;
        private String contentReturnType;
        private String resType;
        /**
         * Boxed, so a missing duration stays null instead of 0; unboxing it without a check
         * throws.
         */
        private Integer duration;
        private String category;
        private String subSource;
        private String picLarge;
        private String artistPic;
        private String ageLevel;
        private String isCouldPlay;
        private String sqUrl;
        private String breakSecond;
        private String picMiddle;
        private String triggerType;
        private String cleanTitle;
        private boolean isPaid;
        private String albumIncludeTracksCount;

        public String getAlbum() {
            return album;
        }

        public String getAlbumId() {
            return albumId;
        }

        public String getAlbumIncludeTracksCount() {
            return albumIncludeTracksCount;
        }

        public String getAlbumUid() {
            return albumUid;
        }

        public String getBreakSecond() {
            return breakSecond;
        }

        public Integer getDuration() {
            return duration;
        }

        public String getId() {
            return id;
        }

        public String getPicLarge() {
            return picLarge;
        }

        public String getPicMiddle() {
            return picMiddle;
        }

        public String getPicSmall() {
            return picSmall;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public boolean isPaid() {
            return isPaid;
        }
    }

    public static class OutputSpeech implements Serializable {
        private String type;
        private String playBehavior;
        private String ssml;
        private String text;

        public String getPlayBehavior() {
            return playBehavior;
        }

        public String getSsml() {
            return ssml;
        }

        public String getText() {
            return text;
        }

        public String getType() {
            return type;
        }

        public void setPlayBehavior(String playBehavior) {
            this.playBehavior = playBehavior;
        }

        public void setSsml(String ssml) {
            this.ssml = ssml;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    public static class Data implements Serializable {
        /**
         * Uses the SDK's SearchResult type, which also holds the parsed-list cache that
         * getSearchList fills.
         */
        private NluPayload.Data.SearchResult searchResult;

        private PlayerItemInfo playerItemInfo;

        public PlayerItemInfo getPlayerItemInfo() {
            return playerItemInfo;
        }

        public NluPayload.Data.SearchResult getSearchResult() {
            return searchResult;
        }
    }
}
