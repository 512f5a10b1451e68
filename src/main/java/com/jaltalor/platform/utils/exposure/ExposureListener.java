/*
 * Lets an exposure tracker report, through a callback, how many whole seconds a view was exposed.
 */
package com.jaltalor.platform.utils.exposure;

import android.view.View;

public interface ExposureListener {

    interface ExposureCallback {
        void onExposed(View view, long durationSeconds);
    }

    void setExposureCallback(ExposureCallback exposureCallback);
}
