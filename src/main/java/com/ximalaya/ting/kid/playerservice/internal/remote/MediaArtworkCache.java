/*
 * Keeps the last three fetched artwork bitmaps, keyed by the artwork id that the remote controller
 * adapter derives from a media item. A failed or empty fetch is stored as a shared 1x1 placeholder
 * bitmap, so the same miss is not fetched again while it stays cached. Callers get null for such a
 * miss, and also for an empty key, which is never cached.
 */
package com.ximalaya.ting.kid.playerservice.internal.remote;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.internal.PlayerGlobals;
import com.ximalaya.ting.kid.playerservice.model.Media;

public class MediaArtworkCache {

    private static final String logTag = "d";

    private static MediaArtworkCache instance;
    /**
     * Compared by identity in getArtwork to mark a cached miss; it is never returned to callers.
     */
    private static final Bitmap emptyBitmap =
            Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);

    public static synchronized MediaArtworkCache getInstance() {
        if (instance == null) {
            instance = new MediaArtworkCache();
        }
        return instance;
    }

    private LruCache<String, Bitmap> cache;

    public MediaArtworkCache() {
        cache = new LruCache<>(3);
    }

    public synchronized Bitmap getArtwork(Media media) {
        String key = PlayerGlobals.getRemoteControllerAdapter().getMediaArtworkId(media);
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // Checking presence first lets a cached miss return null at once, without a new fetch.
        if (cache.snapshot().containsKey(key)) {
            Bitmap artwork = cache.get(key);
            if (artwork == emptyBitmap) {
                artwork = null;
            } else {
                Logger2.log(logTag, "hit media artwork...");
            }
            return artwork;
        }
        Bitmap artwork = null;
        try {
            Logger2.log(logTag, "get media artwork..." + media);
            artwork = PlayerGlobals
                    .getRemoteControllerAdapter().getMediaArtwork(media);
        } catch (Exception e) {
            Logger2.logError(logTag, e);
        }
        // Exceptions from the adapter are logged and count as a miss, so a throwing fetch also
        // stores the placeholder.
        cache.put(key, artwork != null ? artwork : emptyBitmap);
        return artwork;
    }

}
