/* Stand-in for ExoPlayer 2.11's TrackSelectionArray: only a listener parameter type; never reported. */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
