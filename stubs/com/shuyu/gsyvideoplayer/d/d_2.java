/* Stand-in for GSYVideoPlayer's PlayerFactory (obfuscated as d.d_2): remembers which player manager class the
 * video players should use. a(Class) = setPlayManager. */
package com.shuyu.gsyvideoplayer.d;

import android.util.Log;

public class d_2 {

    private static Class<?> playManager = e_2.class;

    /** setPlayManager */
    public static void a(Class<?> manager) {
        playManager = manager;
        Log.d("PlayerFactory", "play manager " + manager.getName());
    }
}
