/* Stand-in for a GSYVideoPlayer player manager (obfuscated as d.e_2, the system MediaPlayer one); the caller only
 * passes its class to the player factory. */
package com.shuyu.gsyvideoplayer.d;

public class e_2 {
}
