/* Stand-in for ExoPlayer 2.11's SsMediaSource: carries the manifest Uri (android.media.MediaPlayer plays what it can). */
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

public final class SsMediaSource extends BaseMediaSource {
    private SsMediaSource(Uri uri, DataSource.Factory dataSourceFactory, LoadErrorHandlingPolicy policy) {
        super(uri, dataSourceFactory, policy);
    }

    public static final class Factory implements MediaSourceFactory {
        private final DefaultSsChunkSource.Factory chunkSourceFactory;
        private final DataSource.Factory manifestDataSourceFactory;
        private LoadErrorHandlingPolicy loadErrorHandlingPolicy;

        public Factory(DefaultSsChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            this.chunkSourceFactory = chunkSourceFactory;
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
            this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
            return this;
        }

        @Override
        public SsMediaSource createMediaSource(Uri uri) {
            // With a null manifest factory this falls back to the chunk source's data source
            // factory, whereas ExoPlayer then needs a parsed manifest passed in and fails for a
            // Uri.
            DataSource.Factory factory = manifestDataSourceFactory != null
                    ? manifestDataSourceFactory : chunkSourceFactory.dataSourceFactory;
            return new SsMediaSource(uri, factory, loadErrorHandlingPolicy);
        }
    }
}
