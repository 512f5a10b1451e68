/* Stand-in for ExoPlayer 2.11's DashMediaSource: carries the manifest Uri (android.media.MediaPlayer plays what it can). */
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

public final class DashMediaSource extends BaseMediaSource {
    private DashMediaSource(Uri uri, DataSource.Factory dataSourceFactory, LoadErrorHandlingPolicy policy) {
        super(uri, dataSourceFactory, policy);
    }

    public static final class Factory implements MediaSourceFactory {
        private final DefaultDashChunkSource.Factory chunkSourceFactory;
        private final DataSource.Factory manifestDataSourceFactory;
        private LoadErrorHandlingPolicy loadErrorHandlingPolicy;

        public Factory(DefaultDashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            this.chunkSourceFactory = chunkSourceFactory;
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
            this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
            return this;
        }

        @Override
        public DashMediaSource createMediaSource(Uri uri) {
            // With a null manifest factory this falls back to the chunk source's data source
            // factory, whereas ExoPlayer then needs a parsed manifest passed in and fails for a
            // Uri.
            DataSource.Factory factory = manifestDataSourceFactory != null
                    ? manifestDataSourceFactory : chunkSourceFactory.dataSourceFactory;
            return new DashMediaSource(uri, factory, loadErrorHandlingPolicy);
        }
    }
}
