/* Stand-in for ExoPlayer 2.11's SimpleCache: holds the cache directory and evictor; nothing is stored (see CacheDataSource). */
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public final class SimpleCache {
    private final File cacheDir;
    private final LeastRecentlyUsedCacheEvictor evictor;
    private boolean released;

    public SimpleCache(File cacheDir, LeastRecentlyUsedCacheEvictor evictor) {
        this.cacheDir = cacheDir;
        this.evictor = evictor;
        cacheDir.mkdirs();
    }

    public synchronized void release() {
        released = true;
    }
}
