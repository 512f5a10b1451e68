/*
 * Turns playback failures into the adapter's own exception types and decides whether the player
 * should move on to the next queued media. mapError first unwraps an ExoPlayer source error to its
 * IOException. It then sorts the error by HTTP status class or by exception type. shouldLoadNext
 * reads the handle's queue, its current track and its play-mode setting.
 */
package com.ximalaya.ting.kid.xmplayeradapter.convert;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.xmplayeradapter.exception.AbortException;
import com.ximalaya.ting.kid.xmplayeradapter.exception.DecodeException;
import com.ximalaya.ting.kid.xmplayeradapter.exception.DrmException;
import com.ximalaya.ting.kid.xmplayeradapter.exception.RetryableException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

// Helpers for mapping playback errors and deciding whether the player should load the next track.
public class PlaybackHelper {

    /**
     * Any input that matches no rule comes back unchanged. A null input becomes a plain Exception,
     * because every instanceof test fails on null and i stays 0.
     */
    public static Throwable mapError(Throwable t) {
        if (t instanceof ExoPlaybackException) {
            ExoPlaybackException e = (ExoPlaybackException) t;
            // Only source errors have an IOException to unwrap; other types stay an
            // ExoPlaybackException, which then matches no rule below.
            if (e.type == ExoPlaybackException.TYPE_SOURCE) {
                IOException ioe = e.getSourceException();
                if (ioe != null) {
                    t = ioe;
                }
            }
        }

        // Response codes are checked first, as InvalidResponseCodeException is also an HttpDataSourceException
        int i = t instanceof HttpDataSource.InvalidResponseCodeException
                ? ((HttpDataSource.InvalidResponseCodeException) t).responseCode / 100 : 0;
        // i is the status class: 404 / 100 = 4 gives RetryableException and 503 / 100 = 5 gives
        // DrmException, while a 302 gives 3 and lands in the HttpDataSourceException branch as a
        // DecodeException.
        if (i == 4) {
            t = new RetryableException();
        }
        else if (i == 5) {
            t = new DrmException();
        }
        else if (t instanceof SocketException
                || t instanceof SocketTimeoutException
                || t instanceof HttpDataSource.HttpDataSourceException) {
            t = new DecodeException();
        }
        else if (t instanceof FileNotFoundException
                || t instanceof FileDataSource.FileDataSourceException
                || t instanceof UnrecognizedInputFormatException) {
            t = new AbortException();
        }

        if (t == null) {
            t = new Exception();
        }

        return t;
    }

    /**
     * The checks run in this order: a missing handle or nothing queued gives false, an unknown
     * current media gives true, a track whose getTotal is 1 gives false, and otherwise a play-mode
     * value of 1 blocks advancing.
     */
    public static boolean shouldLoadNext(PlayerHandle ph) {
        if (ph == null) {
            return false;
        }

        if (!ph.hasNextMedia()) {
            return false;
        }

        ConcreteTrack c = (ConcreteTrack) ph.getCurrentMedia();
        if (c == null) {
            return true;
        }

        if (c.getTotal() == 1) {
            return false;
        }

        return ph.getConfiguration().getPlayMode().getMode() != 1;
    }
}
