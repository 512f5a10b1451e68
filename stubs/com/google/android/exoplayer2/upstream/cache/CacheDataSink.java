/* Stand-in for ExoPlayer 2.11's CacheDataSink: a holder (see CacheDataSource). */
package com.google.android.exoplayer2.upstream.cache;

public final class CacheDataSink {
    private final SimpleCache cache;
    private final long fragmentSize;

    public CacheDataSink(SimpleCache cache, long fragmentSize) {
        this.cache = cache;
        this.fragmentSize = fragmentSize;
    }
}
