/*
 * Deserializes an NLU search payload from JSON with the shared Gson instance, then turns the raw
 * result list into typed playables based on the result kind. fromJson first maps the whole
 * document onto NluPayload, Data and SearchResult, keeping the list as an untyped JsonArray. It
 * then reads kind, parses that array into NluAlbum or NluTrack objects and stores them in
 * listParsed. Callers read the raw array through getList and the typed objects through
 * getListParsed.
 */
package com.ximalaya.xiaoya.bean;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.xiaoya.internal.core.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class NluPayload implements Serializable {
    private Data data;


    @Keep
    public static class Data implements Serializable {
        private SearchResult searchResult;

        public SearchResult getSearchResult() {
            return searchResult;
        }

        public void setSearchResult(SearchResult searchResult) {
            this.searchResult = searchResult;
        }

        @Keep
        public static class SearchResult implements Serializable {

            // Constants
            public static final String KIND_ALBUM = "album";
            public static final String KIND_TRACK = "track";

            // Result
            private String kind;
            /**
             * Kept as raw JSON because its element type depends on kind, which is known only after
             * the outer parse.
             */
            private JsonArray list;
            /**
             * Filled by fromJson from list; fromJson leaves it null when list is null.
             */
            private List<NluPlayable> listParsed;

            public String getKind() {
                return kind;
            }

            public JsonArray getList() {
                return list;
            }

            /**
             * This cast is unchecked, so the caller chooses T and it should match kind (NluAlbum
             * for album, NluTrack for track). Otherwise reading an element throws
             * ClassCastException.
             */
            public <T extends NluPlayable> List<T> getListParsed() {
                //noinspection unchecked,rawtypes
                return (List) listParsed;
            }

            public boolean isAlbum() {
                return KIND_ALBUM.equals(kind);
            }

            public boolean isTrack() {
                return KIND_TRACK.equals(kind);
            }

            public void setKind(String kind) {
                this.kind = kind;
            }

            public void setList(JsonArray list) {
                this.list = list;
            }

            public void setListParsed(List<NluPlayable> listParsed) {
                this.listParsed = listParsed;
            }
        }
    }


    public static NluPayload fromJson(String json) {
        Gson gson = JsonUtils.JsonHolder.getGson();
        NluPayload payload;
        // Malformed JSON at the top level yields null rather than a partial payload.
        try {
            payload = gson.fromJson(json, NluPayload.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }

        if (payload != null && payload.getData() != null && payload.getData().getSearchResult() != null) {
            Data.SearchResult searchResult = payload.getData().getSearchResult();
            JsonArray list = searchResult.getList();
            if (list != null) {
                try {
                    List<NluPlayable> nluPlayables;
                    if (searchResult.isAlbum()) {
                        // An anonymous TypeToken subclass captures the generic List element type,
                        // which erasure would otherwise lose.
                        nluPlayables = gson.fromJson(list, new TypeToken<List<NluAlbum>>() {

                        }.getType());
                    } else if (searchResult.isTrack()) {
                        nluPlayables = gson.fromJson(list, new TypeToken<List<NluTrack>>() {

                        }.getType());
                    } else {
                        // Any kind other than album or track, including null, gives an empty list
                        // rather than null.
                        nluPlayables = new ArrayList<>();
                    }
                    searchResult.setListParsed(nluPlayables);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    // A list that fails to parse also ends up as an empty list, so the outer
                    // payload is still returned.
                    searchResult.setListParsed(new ArrayList<>());
                }
            }
        }
        return payload;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
