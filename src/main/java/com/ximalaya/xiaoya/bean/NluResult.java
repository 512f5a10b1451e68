/*
 * Flattens an XYOsBean reply into string fields for callers. Domain and intent come from the first
 * parsed NLU entry, and slots and the whole response are stored as JSON text. It also keeps the
 * speech text, a directive type, an audio URL, the end-session flag and, for audio play, the track
 * metadata as JSON. getNluByResult does all the extraction with the shared Gson instance; the rest
 * is plain getters and setters.
 */
package com.ximalaya.xiaoya.bean;

import androidx.annotation.Keep;

import com.ximalaya.xiaoya.internal.core.http.response.XYOsBean;
import com.ximalaya.xiaoya.internal.core.util.JsonUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 自然语言解析的结果
 * 通过{@link #getNluByResult(XYOsBean)}构建
 */

@Keep
public class NluResult implements Serializable {
    private String mDomain;
    private String mIntent;
    private String mSlots;

    private String mPayload;

    private String mDirectiveType;
    private String mTTSText; // 合成文本
    private String mURL;
    private String mData;

    private String mMetadata;

    private boolean mEndFlag;

    /**
     * A null argument returns an empty result whose strings are null and whose end flag is false.
     * Otherwise absent parts fall back to empty strings, except mData, which stays null when no
     * metadata is found.
     */
    public static NluResult getNluByResult(XYOsBean resultRequest) {
        String domain;
        String intent;
        String slots;
        if (resultRequest == null) {
            return new NluResult();
        }

        boolean endFlag;

        String directive = "";
        String ttsText;
        String url;

        MediaInfo.MetaData data = null;


        String content = "";

        domain = "";
        intent = "";
        // Only the first parsed NLU entry is used; when there is none, domain, intent and slots
        // stay empty strings.
        XYOsBean.NluBean nluBean = resultRequest.getNluParsedFirst();
        if (nluBean != null) {
            domain = nluBean.domain;
            intent = nluBean.intent;
        }
        slots = "";
        if (nluBean != null) {
            slots = JsonUtils.JsonHolder.getGson().toJson(nluBean.slots);
        }
        XYOsBean.ResponseBean responseBean = resultRequest.getResponse();
        if (responseBean != null) {
            XYOsBean.ResponseBean response = resultRequest.getResponse();
            content = JsonUtils.JsonHolder.getGson().toJson(response);

            endFlag = response.isShouldEndSession();

            ttsText = "";
            if (response.getOutputSpeech() != null) {
                ttsText = response.getOutputSpeech().getText();
            }

            // With one directive, its type is used. With two or more, the second one's type is
            // used, while the URL always comes from the first directive's audio stream. Example:
            // [A with stream URL u, B of type AudioPlay.Play] gives directive AudioPlay.Play and
            // url u.
            List<XYOsBean.Directive> directives = response.getDirectives();
            if (directives == null || directives.isEmpty()) {
                url = "";
            } else if (directives.size() == 1) {
                directive = directives.get(0).getType();
                url = directives.get(0).getAudioItem() == null
                        || directives.get(0).getAudioItem().getStream() == null
                        ? "" : directives.get(0).getAudioItem().getStream().getUrl();
            } else {
                directive = directives.get(1).getType();
                url = directives.get(0).getAudioItem() == null
                        || directives.get(0).getAudioItem().getStream() == null
                        ? "" : directives.get(0).getAudioItem().getStream().getUrl();
            }


            // Metadata comes from the first directive, and only when the chosen directive type is
            // exactly AudioPlay.Play. In the example above it is A's metadata.
            if (directives != null && !directives.isEmpty() && "AudioPlay.Play".equals(directive) && directives.get(0).getAudioItem() != null) {
                data = directives.get(0).getAudioItem().getMetaData();
            }
        } else {
            // Without a response, url, speech text and end flag get defaults, and the payload
            // keeps its empty string.
            endFlag = false;
            ttsText = "";
            url = "";
        }

        NluResult result = new NluResult();

        result.setDomain(domain);
        result.setIntent(intent);
        result.setTTSText(ttsText);
        result.setDirectiveType(directive);
        result.setURL(url);

        result.setSlots(slots);
        result.setPayload(content);
        result.setEndFlag(endFlag);
        // mData stays null, not an empty string, when no metadata was found.
        if (data != null) {
            result.setmData(JsonUtils.JsonHolder.getGson().toJson(data));
        }

        return result;
    }


    public String getDirectiveType() {
        return mDirectiveType;
    }

    public String getDomain() {
        return mDomain;
    }

    public String getIntent() {
        return mIntent;
    }

    public String getMetadata() {
        return mMetadata;
    }

    public String getPayload() {
        return mPayload;
    }

    public String getSlots() {
        return mSlots;
    }

    public String getTTSText() {
        return mTTSText;
    }

    public String getURL() {
        return mURL;
    }

    public String getmData() {
        return mData;
    }

    public boolean isEndFlag() {
        return mEndFlag;
    }

    public void setDirectiveType(String mDirectiveType) {
        this.mDirectiveType = mDirectiveType;
    }

    public void setDomain(String mDomain) {
        this.mDomain = mDomain;
    }

    public void setEndFlag(boolean mEndFlag) {
        this.mEndFlag = mEndFlag;
    }

    public void setIntent(String mIntent) {
        this.mIntent = mIntent;
    }

    public void setMetadata(String mMetadata) {
        this.mMetadata = mMetadata;
    }

    public void setPayload(String mPayload) {
        this.mPayload = mPayload;
    }

    public void setSlots(String mSlots) {
        this.mSlots = mSlots;
    }

    public void setTTSText(String mTTSText) {
        this.mTTSText = mTTSText;
    }

    public void setURL(String mURL) {
        this.mURL = mURL;
    }

    public void setmData(String mData) {
        this.mData = mData;
    }
}
