/*
 * Holds a parsed server reply: session ID, the response with speech output, directives, optional
 * raw data and an end-of-session flag, plus raw nlu and asr JSON. The nlu element stays raw until
 * getNluParsed turns a non-object form into a cached list of NluBean, which getNluParsedFirst
 * narrows to its first entry.
 */
package com.ximalaya.xiaoya.internal.core.http.response;

import androidx.annotation.Keep;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.xiaoya.bean.MediaInfo;
import com.ximalaya.xiaoya.internal.core.util.JsonUtils.JsonHolder;
import com.ximalaya.xiaoya.internal.core.util.XiaoyaLog;

import java.io.Serializable;
import java.util.List;

@Keep
public class XYOsBean implements Serializable {
    private String version;
    private SessionBean session;
    private ResponseBean response;


    /**
     * Kept as a raw JsonElement because it may arrive as an object or as a list; only the
     * non-object form is parsed.
     */
    private JsonElement nlu;
    private JsonElement asr;

    private List<NluBean> nluParsed;


    public JsonElement getNlu() {
        return this.nlu;
    }

    public List<NluBean> getNluParsed() {
        // A missing nlu and an object-shaped nlu both yield null here; object-shaped data is still
        // available through getNlu.
        if (this.nlu == null) {
            return null;
        } else if (this.nlu instanceof JsonObject) {
            return null;
        } else {
            // Parsed at most once on success; a JsonSyntaxException leaves the cache null, so each
            // later call parses and logs again.
            if (nluParsed == null) {
                try {
                    nluParsed = JsonHolder.getGson().fromJson(this.nlu, new TypeToken<List<NluBean>>() {
                    }.getType());
                } catch (JsonSyntaxException e) {
                    XiaoyaLog.debug("XYOsBean", "getNluParsed() 解析失败");
                }
            }
            return nluParsed;
        }
    }

    public NluBean getNluParsedFirst() {
        List<NluBean> nluBeans = getNluParsed();
        // Null covers absent nlu, object-shaped nlu, a failed parse and an empty list alike.
        if (nluBeans != null && !nluBeans.isEmpty()) {
            return nluBeans.get(0);
        }
        return null;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public SessionBean getSession() {
        return session;
    }

    @Keep
    public static class SessionBean implements Serializable {
        private String sid;

        public String getSid() {
            return sid;
        }
    }

    @Keep
    public static class ResponseBean implements Serializable {
        /**
         * Left as raw JSON for callers to read according to the reply's content.
         */
        private JsonElement data;
        private OutputSpeech outputSpeech;
        private List<Directive> directives;
        private boolean shouldEndSession;


        public JsonElement getData() {
            return data;
        }

        public List<Directive> getDirectives() {
            return directives;
        }

        public OutputSpeech getOutputSpeech() {
            return outputSpeech;
        }

        public boolean isShouldEndSession() {
            return shouldEndSession;
        }
    }

    @Keep
    public class OutputSpeech implements Serializable {
        private String type;
        private String text;
        private String ssml;
        private String playBehavior;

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
    }

    @Keep
    public static class Directive implements Serializable {
        private String type;
        private MediaInfo audioItem;

        public MediaInfo getAudioItem() {
            return audioItem;
        }

        public String getType() {
            return type;
        }
    }

    @Keep
    public static class NluBean implements Serializable {
        public String domain;
        /**
         * Slots stay as a raw JsonObject, read by callers key by key.
         */
        public JsonObject slots;
        public String env;
        public String intent;

        public String getDomain() {
            return domain;
        }

        public String getEnv() {
            return env;
        }

        public String getIntent() {
            return intent;
        }

        public JsonObject getSlots() {
            return slots;
        }
    }
}
