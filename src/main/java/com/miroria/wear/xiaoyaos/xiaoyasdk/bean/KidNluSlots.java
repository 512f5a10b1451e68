/*
 * Holds NLU slot lists and picks one slot value. The first content entry's value wins if it is
 * non-empty; otherwise the first album entry's value is used, and failing both, an empty string.
 */
package com.miroria.wear.xiaoyaos.xiaoyasdk.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class KidNluSlots implements Serializable {
    private List<ContentDTO> content;
    /**
     * Gson fills album from either key; when both appear, the value processed last is kept.
     */
    @SerializedName(value = "album", alternate = "metadata")
    private List<AlbumDTO> album;

    public String getContent() {
        //1.获取content节点
        if (content != null && content.size() > 0) {
            ContentDTO contentDTO = content.get(0);
            String value = contentDTO.value;
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        //2.获取album节点
        if (album != null && album.size() > 0) {
            AlbumDTO albumDTO = album.get(0);
            String value = albumDTO.value;
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        // Never returns null, so callers can test the result with isEmpty.
        return "";
    }

    public static class ContentDTO implements Serializable {
        @SerializedName(value = "origin")
        private String origin;
        @SerializedName(value = "type")
        private String type;
        @SerializedName(value = "value")
        private String value;
    }

    public static class AlbumDTO implements Serializable {
        @SerializedName(value = "origin")
        private String origin;
        @SerializedName(value = "type")
        private String type;
        @SerializedName(value = "value")
        private String value;
    }
}
