/* Stand-in for ExoPlayer 2.11's DefaultRenderersFactory: a holder; rendering is left to android.media.MediaPlayer. */
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    private final Context context;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }
}
