/*
 * Holds the ScaleHandlers for one view. applyScale runs each handler in insertion order.
 */
package com.ximalaya.ting.autolayout;

import android.view.View;

import com.ximalaya.ting.autolayout.handler.ScaleHandler;

import java.util.ArrayList;
import java.util.List;

public class ScaleHandlerList {

    private List<ScaleHandler> handlers = new ArrayList<ScaleHandler>();

    public void addHandler(ScaleHandler handler) {
        handlers.add(handler);
    }

    /**
     * An empty list does nothing. Duplicate handlers each run.
     */
    public void applyScale(View view, float scale) {
        for (ScaleHandler handler : handlers) {
            handler.scale(view, scale);
        }
    }

}
