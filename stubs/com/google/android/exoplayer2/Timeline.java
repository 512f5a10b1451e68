/* Stand-in for ExoPlayer 2.11's Timeline: only a listener parameter type; never reported. */
package com.google.android.exoplayer2;

public abstract class Timeline {
}
