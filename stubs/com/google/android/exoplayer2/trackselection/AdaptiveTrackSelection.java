/* Stand-in for ExoPlayer 2.11's AdaptiveTrackSelection: only its Factory, a holder. */
package com.google.android.exoplayer2.trackselection;

public final class AdaptiveTrackSelection {
    private AdaptiveTrackSelection() {
    }

    public static final class Factory {
        public Factory() {
        }
    }
}
