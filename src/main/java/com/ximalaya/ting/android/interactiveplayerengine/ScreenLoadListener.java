/*
 * Reports whether a requested screen finished loading, or failed with a reason string.
 */
package com.ximalaya.ting.android.interactiveplayerengine;

import com.ximalaya.ting.android.interactiveplayerengine.model.Screen;

public interface ScreenLoadListener {

    public void onReady(Screen screen);

    public void onError(Screen screen, String reason);
}
