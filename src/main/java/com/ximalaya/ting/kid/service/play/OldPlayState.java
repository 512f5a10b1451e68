package com.ximalaya.ting.kid.service.play;

import java.util.HashMap;

/**
 * Process-wide holders. volatile covers only the field references, not the contents of the map.
 */
public class OldPlayState {

    public static volatile int oldBusinessType;
    public static volatile String oldXyosQueryId;
    public static volatile String oldQuery = "";
    public static volatile boolean oldVoiceSearch;

    public static String BUSINESS_TYPE_KEY = "old_business_type";
    public static String XYOS_QUERY_ID_KEY = "old_xyos_query_id";
    public static String IS_VOICE_SEARCH_KEY = "old_is_voice_search";

    /**
     * Starts with defaults for all three keys: 0, "" and false.
     */
    public static volatile HashMap<String, Object> values = new HashMap<>();

    static {
        values.put(BUSINESS_TYPE_KEY, 0);
        values.put(XYOS_QUERY_ID_KEY, "");
        values.put(IS_VOICE_SEARCH_KEY, false);
    }
}
