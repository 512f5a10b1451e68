/* Stand-in for ExoPlayer 2.11's ExtractorsFactory: the type ProgressiveMediaSource.Factory takes; parsing is left to android.media.MediaPlayer. */
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
