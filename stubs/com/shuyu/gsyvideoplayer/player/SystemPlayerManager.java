/* Stand-in for a GSYVideoPlayer player manager (the system MediaPlayer one); the caller only passes its class to
 * the player factory. */
package com.shuyu.gsyvideoplayer.player;

public class SystemPlayerManager {
}
