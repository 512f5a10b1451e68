/*
 * Stand-in for ExoPlayer 2.11's BaseMediaSource. Here a media source only carries what the
 * MediaPlayer-backed SimpleExoPlayer needs: the Uri, the factory for reading it and the retry policy.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

public abstract class BaseMediaSource implements MediaSource {
    public final Uri uri;
    public final DataSource.Factory dataSourceFactory;
    public final LoadErrorHandlingPolicy loadErrorHandlingPolicy;

    protected BaseMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
            LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy != null
                ? loadErrorHandlingPolicy : new DefaultLoadErrorHandlingPolicy();
    }
}
