/*
 * Declares usage-tracking events; callers reach the implementation through Holder.getIns, which
 * returns TrackSdkImpl's shared instance.
 */
package com.ximalaya.xiaoya.internal.business.track;

import java.util.Map;

/**
 * Usage tracking, uploaded through XmTrackLogger.
 */
public interface ITrackSdk {

    void trackVoiceQuery(String queryContent, String domain, String intent, String status);

    void track(String eventType, Map<String, String> params);

    final class Holder {
        public static ITrackSdk getIns() {
            return TrackSdkImpl.getInstance();
        }
    }
}
