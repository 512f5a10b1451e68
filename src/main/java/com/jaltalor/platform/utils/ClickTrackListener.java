/*
 * Callback for reporting a click with its view, id, titles and current id.
 */
package com.jaltalor.platform.utils;

import android.view.View;

public interface ClickTrackListener {
    void onClickTrack(View view, int viewId, String title, String refer, String currTitle, long currId);
}
