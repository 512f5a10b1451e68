/*
 * Holds process-wide static playback flags and a map whose three keys are seeded in the static
 * initializer with zero, an empty string and false before any code reads it.
 */
package com.ximalaya.ting.kid.service.play;

import java.util.HashMap;

public class OldPlayState {

    public static volatile int state;
    public static volatile String sessionId;
    public static volatile String albumId = "";
    public static volatile boolean isFromVoice;

    /**
     * These strings are the map's keys, so reassigning one after class loading leaves its seeded
     * entry under the old key.
     */
    public static String typeKey = "old_business_type";
    public static String textKey = "old_xyos_query_id";
    public static String activeKey = "old_is_voice_search";

    public static volatile HashMap<String, Object> stateMap = new HashMap<>();

    static {
        stateMap.put(typeKey, 0);
        stateMap.put(textKey, "");
        stateMap.put(activeKey, false);
    }
}
