/* Stand-in for ExoPlayer 2.11's DefaultLoadControl: a holder; buffering is left to android.media.MediaPlayer. */
package com.google.android.exoplayer2;

public class DefaultLoadControl {
    public DefaultLoadControl() {
    }
}
