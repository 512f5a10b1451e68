/*
 * Builds the string key under which TTS audio is cached from the same parameter map that is sent
 * to the server. The text is replaced by its String.hashCode and the other values are used
 * verbatim in a fixed order.
 */
package com.ximalaya.xiaoya.internal.business.tts.cache;

import java.util.Map;

final class CacheKeyBuilder {
    /**
     * 根据tts音频参数，生成缓存key
     * @param params 装有tts音频参数的map
     * @return 本地磁盘缓存key
     */
    static String buildKey(Map<String, String> params) {
        // A missing parameter leaves its slot empty but keeps the separator; for example text "hi"
        // and rate "5" alone give text@3329_rate@5___.
        StringBuilder stringBuilder = new StringBuilder();
        if (params.get("text") != null) {
            stringBuilder.append("text@").append(params.get("text").hashCode());
        }
        stringBuilder.append("_");
        if (params.get("rate") != null) {
            stringBuilder.append("rate@").append(params.get("rate"));
        }
        stringBuilder.append("_");
        if (params.get("volume") != null) {
            stringBuilder.append("volume@").append(params.get("volume"));
        }
        stringBuilder.append("_");
        if (params.get("speed") != null) {
            stringBuilder.append("speed@").append(params.get("speed"));
        }
        stringBuilder.append("_");
        if (params.get("speaker") != null) {
            stringBuilder.append("speaker@").append(params.get("speaker"));
        }
        return stringBuilder.toString();
    }
}
