package com.ximalaya.ting.kid.fragment;

import com.ximalaya.ting.kid.preload.CachedTracksTask;

public final class LoadingFragmentFieldSetter {
    /**
     * Writes the cache task straight into tracksLoader, and null clears it.
     */
    public static void setCachedTracksTask(AlbumTracksFragment fragment, CachedTracksTask loader) {
        fragment.tracksLoader = loader;
    }
}
