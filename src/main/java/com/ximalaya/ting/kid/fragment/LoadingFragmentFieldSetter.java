package com.ximalaya.ting.kid.fragment;

import com.ximalaya.ting.kid.preload.CachedTracksTask;

public final class LoadingFragmentFieldSetter {
    /**
     * Writes the cache task straight into trackLoader, and null clears it.
     */
    public static void setTrackLoader(AlbumTracksFragment fragment, CachedTracksTask loader) {
        fragment.trackLoader = loader;
    }
}
