/* Stand-in for ExoPlayer 2.11's TrackGroupArray: only a listener parameter type; never reported. */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
