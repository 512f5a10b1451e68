/* Stand-in for ExoPlayer 2.11's ExoPlayerFactory: builds the MediaPlayer-backed SimpleExoPlayer. */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Looper;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.util.Util;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    /** Callbacks arrive on the calling thread's Looper, or the main Looper if it has none. */
    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer(context, Util.getLooper());
    }

    /** DRM is not supported; drmSessionManager must be null. Callbacks arrive on {@code looper}. */
    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultRenderersFactory renderersFactory,
            DefaultTrackSelector trackSelector, DefaultLoadControl loadControl, Object drmSessionManager,
            Looper looper) {
        return new SimpleExoPlayer(context, looper);
    }
}
