package com.ximalaya.ting.kid.xmplayeradapter.media;

/**
 * Media that can ask for its play time to be left out of the daily play-time count.
 */
public interface IgnorePlayingDuration {

    boolean shouldIgnorePlayingDuration();
}
