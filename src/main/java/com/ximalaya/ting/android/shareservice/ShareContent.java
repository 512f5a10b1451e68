/*
 * A mutable bean describing one share: callers fill it through setters, and a destination reads
 * what its platform needs. The nested subclasses add the fields for WeChat, QQ and Weibo.
 * ShareModel is the Serializable copy for Weibo, since ShareContent itself is not Serializable and
 * may hold a Bitmap. Nothing is checked here: a getter returns null, 0 or false until its setter
 * has run.
 */
package com.ximalaya.ting.android.shareservice;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.Serializable;

/**
 * What to share. shareType: 0 audio, 1 image, 3 web page, 4 WeChat mini program. The nested
 * classes are the per-platform forms a destination sends.
 */
public class ShareContent {
    /**
     * Defaults to 0, the audio type, when no setter or subclass constructor sets it.
     */
    private int shareType;
    private String title;
    private String summary;
    private String url;
    private String fullUrl;
    private String contentType;
    private String audioUrl;
    private byte[] thumbData;
    /**
     * It is typed Object so it can take either form named in the getter comment, so a reader has
     * to check its runtime type.
     */
    private Object thumbSource;
    private byte[] miniProgramThumbData;
    private Object miniProgramThumbSource;
    private String miniProgramPath;
    private String miniProgramUserName;
    private byte[] imageData;
    /**
     * An in-memory alternative to imageData. toShareModel copies only imageData, so a Weibo share
     * whose image is set only here reaches ShareModel without an image.
     */
    private Bitmap imageBitmap;
    private boolean vipGift;
    private String originObject;

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * The text shared with the link; the same as the summary.
     */
    public void setContent(String content) {
        // Writes the same field as setSummary, so the later of the two calls wins. Read the value
        // back with getSummary, since there is no getContent.
        this.summary = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public void setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public byte[] getThumbData() {
        return thumbData;
    }

    public void setThumbData(byte[] thumbData) {
        this.thumbData = thumbData;
    }

    /**
     * A url or resource id the thumb is loaded from when thumbData is missing.
     */
    public Object getThumbSource() {
        return thumbSource;
    }

    public void setThumbSource(Object thumbSource) {
        this.thumbSource = thumbSource;
    }

    public byte[] getMiniProgramThumbData() {
        return miniProgramThumbData;
    }

    public void setMiniProgramThumbData(byte[] miniProgramThumbData) {
        this.miniProgramThumbData = miniProgramThumbData;
    }

    public Object getMiniProgramThumbSource() {
        return miniProgramThumbSource;
    }

    public void setMiniProgramThumbSource(Object miniProgramThumbSource) {
        this.miniProgramThumbSource = miniProgramThumbSource;
    }

    public String getMiniProgramPath() {
        return miniProgramPath;
    }

    public void setMiniProgramPath(String miniProgramPath) {
        this.miniProgramPath = miniProgramPath;
    }

    public String getMiniProgramUserName() {
        return miniProgramUserName;
    }

    public void setMiniProgramUserName(String miniProgramUserName) {
        this.miniProgramUserName = miniProgramUserName;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    public boolean isVipGift() {
        return vipGift;
    }

    public void setVipGift(boolean vipGift) {
        this.vipGift = vipGift;
    }

    public String getOriginObject() {
        return originObject;
    }

    public void setOriginObject(String originObject) {
        this.originObject = originObject;
    }

    /**
     * Content for WeChat. scene 0 is a chat, 1 the moments timeline.
     */
    public static class ShareWeixinContent extends ShareContent {
        /**
         * Final and set only by the constructor, so one instance cannot switch between chat and
         * timeline.
         */
        private final int scene;
        private String localImagePath;
        private Bitmap localBitmap;
        private String audioPageUrl;
        private String targetUrl;
        /**
         * Mini program version: 0 release, 1 test, 2 preview.
         */
        private int miniProgramType;

        public ShareWeixinContent(int scene, int shareType) {
            this.scene = scene;
            // Stored through the inherited setter, so getShareType returns it.
            setShareType(shareType);
        }

        public int getScene() {
            return scene;
        }

        public String getLocalImagePath() {
            return localImagePath;
        }

        public void setLocalImagePath(String localImagePath) {
            this.localImagePath = localImagePath;
        }

        public Bitmap getLocalBitmap() {
            return localBitmap;
        }

        public void setLocalBitmap(Bitmap localBitmap) {
            this.localBitmap = localBitmap;
        }

        public String getAudioPageUrl() {
            return audioPageUrl;
        }

        public void setAudioPageUrl(String audioPageUrl) {
            this.audioPageUrl = audioPageUrl;
        }

        public String getTargetUrl() {
            return targetUrl;
        }

        public void setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
        }

        public int getMiniProgramType() {
            return miniProgramType;
        }

        /**
         * Left unset it stays 0, the release version.
         */
        public void setMiniProgramType(int miniProgramType) {
            this.miniProgramType = miniProgramType;
        }
    }

    /**
     * Content for QQ. scene 0 is a friend, 1 QZone. params are the QQ share parameters (req_type,
     * title, summary, targetUrl, imageUrl, ...).
     */
    public static class ShareQqContent extends ShareContent {
        private final int scene;
        private Bundle params;

        /**
         * Takes only the scene. shareType stays 0 unless setShareType is called, and the QQ
         * parameters come separately through setParams.
         */
        public ShareQqContent(int scene) {
            this.scene = scene;
        }

        public int getScene() {
            return scene;
        }

        /**
         * Null until setParams is called. The Bundle is kept by reference, so later changes to it
         * show here.
         */
        public Bundle getParams() {
            return params;
        }

        public void setParams(Bundle params) {
            this.params = params;
        }
    }

    /**
     * Content for Weibo; it travels to SinaWBShareActivity as a ShareModel.
     */
    public static class ShareSinaContent extends ShareContent {

        /**
         * The title fills both description and defaultText, and the summary becomes content.
         * fullUrl, thumbSource, imageBitmap and the mini program fields are not carried over. The
         * byte arrays are shared, not copied, so changing one after the call also changes the
         * model. For example, title A, summary B and url U give description A, defaultText A,
         * content B and url U.
         */
        public ShareModel toShareModel() {
            ShareModel model = new ShareModel();
            model.shareType = getShareType();
            model.imageData = getImageData();
            model.thumbData = getThumbData();
            model.content = getSummary();
            model.url = getUrl();
            model.description = getTitle();
            model.defaultText = getTitle();
            return model;
        }
    }

    /**
     * The serializable Weibo share: type 1 sends only the image.
     */
    public static class ShareModel implements Serializable {
        /**
         * These fields have no setters, and in the shown code only toShareModel fills them. It can
         * do so because a top-level class and its nested classes share access to private members.
         */
        private int shareType;
        private byte[] imageData;
        private byte[] thumbData;
        private String content;
        private String url;
        private String description;
        private String defaultText;

        public int getShareType() {
            return shareType;
        }

        public byte[] getImageData() {
            return imageData;
        }

        public byte[] getThumbData() {
            return thumbData;
        }

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }

        public String getDescription() {
            return description;
        }

        /**
         * When built by toShareModel this is the same text as getDescription.
         */
        public String getDefaultText() {
            return defaultText;
        }
    }
}
