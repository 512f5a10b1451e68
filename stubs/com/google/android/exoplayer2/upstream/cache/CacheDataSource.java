/* Stand-in for ExoPlayer 2.11's CacheDataSource: reads straight from the upstream source; nothing is cached. */
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public final class CacheDataSource implements DataSource {

    /** Cache events; none are reported. */
    public interface EventListener {
    }

    private final DataSource upstream;

    /**
     * Keeps only upstream: nothing is read from or written to the cache and no events fire, unlike
     * ExoPlayer's CacheDataSource.
     */
    public CacheDataSource(SimpleCache cache, DataSource upstream, DataSource cacheReadDataSource,
            CacheDataSink cacheWriteDataSink, int flags, EventListener eventListener,
            CacheKeyFactory cacheKeyFactory) {
        this.upstream = upstream;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        upstream.addTransferListener(transferListener);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        return upstream.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return upstream.read(buffer, offset, readLength);
    }

    @Override
    public Uri getUri() {
        return upstream.getUri();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return upstream.getResponseHeaders();
    }

    @Override
    public void close() throws IOException {
        upstream.close();
    }
}
