/* Stand-in for GSYVideoPlayer's GSYVideoManager. releaseAllVideos: no player engine is linked in here, so there is nothing playing to release; it only logs. */
package com.shuyu.gsyvideoplayer;

import android.util.Log;

public class GSYVideoManager {

    public static void releaseAllVideos() {
        Log.d("GSYVideoManager", "releaseAllVideos");
    }
}
