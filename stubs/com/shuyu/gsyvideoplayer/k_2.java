/* Stand-in for GSYVideoPlayer's GSYVideoManager (obfuscated as k_2). q() = releaseAllVideos: no player engine
 * is linked in here, so there is nothing playing to release; it only logs. */
package com.shuyu.gsyvideoplayer;

import android.util.Log;

public class k_2 {

    /** releaseAllVideos */
    public static void q() {
        Log.d("GSYVideoManager", "releaseAllVideos");
    }
}
