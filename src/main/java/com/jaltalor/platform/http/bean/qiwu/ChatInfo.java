/*
 * Models a chat reply: top-level status fields wrap a Data block holding the bot's state, media
 * URLs and a dialog list. Each DialogList entry is one spoken line, exposed as speaker, text and
 * voice URL.
 */
package com.jaltalor.platform.http.bean.qiwu;

import java.util.List;
import java.util.Objects;

/**
 * 聊天结果
 */
public class ChatInfo {

    private Integer retcode;
    private double elapsed;
    private String msg;
    private String data_key;
    private Data data;
    private String ask;
    private int bot_ver;
    private String verify;

    public Data getData() {
        return data;
    }

    public class Data {

        private int code;

        private int responseType;

        private String mainChatKey;
        private String extraChatKey;

        private String title;

        /** 背景图片 */
        private String plotImgUrl;

        /** 播放的音频 */
        private String bgmUrl;

        private String botName;

        private int workType;

        /** 是否是派对，1 是 0 否 */
        private int pageStatus;

        private String botStatus;

        private String showedWorkName;

        private String search_result_type;

        /** 语音识别结果 */
        private String asr;

        private String aipioneerUsername;

        /** 会话文本 */
        private List<DialogList> dialogList;
        /**
         * Data can nest another Data of the same shape; the getter here only reads the outer
         * dialogList.
         */
        private Data data;
        private int expire;

        public List<DialogList> getDialogList() {
            return dialogList;
        }
    }

    public class DialogList {

        /** 默认音频 */
        private String audio;

        private String aipioneerUsername;

        /** NPC 作品名称 */
        private String npcName;

        /** AI语音合成URL */
        private String audioUrl;

        /** 0 NPC发声, 1 玩家发声 */
        private String person;

        private String text;

        /**
         * The speaker is taken from npcName, and the voice comes from the synthesized audioUrl
         * rather than the default audio field.
         */
        public String getSpeaker() {
            return npcName;
        }

        public String getText() {
            return text;
        }

        public String getVoiceUrl() {
            return audioUrl;
        }

        /**
         * Equality uses npcName, audio and text only; audioUrl and person are ignored. Two lines
         * with the same text and default audio but different synthesized URLs are therefore equal,
         * and hashCode uses the same three fields to stay consistent.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DialogList that = (DialogList) o;
            return Objects.equals(npcName, that.npcName) && Objects.equals(audio, that.audio) && Objects.equals(text, that.text);
        }

        @Override
        public int hashCode() {
            return Objects.hash(npcName, audio, text);
        }
    }
}
