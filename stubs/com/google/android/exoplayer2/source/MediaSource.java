/* Stand-in for ExoPlayer 2.11's MediaSource: what a player is prepared with (see BaseMediaSource). */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
