/*
 * Wraps a platform MediaPlayer so that a URI can be played with one call and playback stopped or
 * released without touching the player directly.
 */
package com.ximalaya.ting.kid.xmplayeradapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * 对Android原生MediaPlayer进行隔离
 */
public class AndroidMediaPlayerWrapper {

    private MediaPlayer player;

    public AndroidMediaPlayerWrapper() {
        player = new MediaPlayer();
    }

    /**
     * Resets the player, loads the URI and prepares it synchronously before starting, so this
     * blocks until the media is ready. Any failure is printed and swallowed, leaving the player
     * silent.
     */
    public void playUri(Context context, Uri uri) {
        try {
            player.reset();
            player.setDataSource(context, uri);
            if (!player.isPlaying()) {
                player.prepare();
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        if (player != null) {
            stop();
            player.release();
        }
    }

    public void stop() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }
}
