/* Stand-in for GSYVideoPlayer's PlayerFactory: remembers which player manager class the video players should
 * use. */
package com.shuyu.gsyvideoplayer.player;

import android.util.Log;

public class PlayerFactory {

    private static Class<?> playManager = SystemPlayerManager.class;

    public static void setPlayManager(Class<?> manager) {
        playManager = manager;
        Log.d("PlayerFactory", "play manager " + manager.getName());
    }
}
