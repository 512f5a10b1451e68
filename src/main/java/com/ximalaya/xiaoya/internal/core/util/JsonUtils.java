/*
 * Keeps one shared Gson and one JsonParser, built when JsonHolder is first loaded, so they are
 * reused across the SDK instead of being created for each call.
 */
package com.ximalaya.xiaoya.internal.core.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

public final class JsonUtils {
    public static final class JsonHolder {
        private static final Gson gson;
        private static final JsonParser jsonParser;

        static {
            // Gson escapes characters such as < > & = by default; with escaping disabled they are
            // written as-is.
            gson = new GsonBuilder()
                    .disableHtmlEscaping()
                    .create();
            jsonParser = new JsonParser();
        }

        public static Gson getGson() {
            return gson;
        }

        public static JsonParser getJsonParser() {
            return jsonParser;
        }
    }


}
