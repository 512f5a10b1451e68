/*
 * Holds a pop-up message response: a status code, a message and a list of Data entries. Each entry
 * describes one pop-up with its content type, title, text, background, audio, link and button
 * text. Callers should check isSuccess before reading getData, because a success code alone does
 * not guarantee that the list is present.
 */
package com.jaltalor.platform.http.bean.popmsg;

import java.util.List;

/**
 * 弹窗消息；活动或推荐
 */
public class PopMsgResult {

    public static final int CODE_SUCCESS = 0;

    /**
     * Content-type values that Data.getContentType may carry: an activity pop-up or a
     * recommendation.
     */
    public static final int TYPE_CONTENT_ACTIVITY = 2;
    public static final int TYPE_CONTENT_RECOMMEND = 3;

    private Integer code;
    private String msg;
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * True only when code is present, equals 0 and data is non-null. A null code yields false
     * instead of an unboxing NullPointerException, and an empty list still counts as success.
     */
    public boolean isSuccess() {
        return code != null && CODE_SUCCESS == code && this.data != null;
    }

    public class Data {
        private String id;
        private String appKey;
        private int contentType;
        private int popType;
        private String audioUrl;
        private String msgTitle;
        private String msgText;
        private String bgUrl;
        private String linkUrl;
        private String btnText;
        private int status;
        private String popName;
        private String createTime;
        private String updateTime;
        private String extValue;

        public String getAudioUrl() {
            return audioUrl;
        }

        public String getBgUrl() {
            return bgUrl;
        }

        public String getBtnText() {
            return btnText;
        }

        public int getContentType() {
            return contentType;
        }

        public String getId() {
            return id;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public String getMsgText() {
            return msgText;
        }

        public String getMsgTitle() {
            return msgTitle;
        }

        public String getExtValue() {
            return extValue;
        }

        @Override
        public String toString() {
            return "PopMsg{"
                    + contentType;
        }
    }
}
