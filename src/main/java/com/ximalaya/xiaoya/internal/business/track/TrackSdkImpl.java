/*
 * Turns tracking calls into parameter maps and forwards every event to XmTrackLogger.logTrack
 * under the given event type. One shared instance comes from a nested holder class.
 */
package com.ximalaya.xiaoya.internal.business.track;

import java.util.HashMap;
import java.util.Map;

final class TrackSdkImpl implements ITrackSdk {

    public static TrackSdkImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Builds the map sent with event type "query"; domain and intent travel under their own named
     * keys.
     */
    @Override
    public void trackVoiceQuery(String queryContent, String domain, String intent, String status) {
        Map<String, String> params = new HashMap<>();
        params.put("", queryContent);
        params.put("domain", domain); // 语音query的技能域
        params.put("intent", intent);// 语音query的意图
        params.put("", status);
        track("query", params);
    }

    @Override
    public void track(String eventType, Map<String, String> params) {
        XmTrackLogger.logTrack(eventType, params);
    }

    /** Holder单例 */
    static final class InstanceHolder {
        public static final TrackSdkImpl INSTANCE = new TrackSdkImpl();
    }

}
