/*
 * Receives media button broadcasts and hands each intent to the media session that
 * MediaSessionController registers, which turns the key event into calls on that session's
 * callback. Until a session is set, broadcasts are only logged and dropped.
 */
package com.ximalaya.ting.kid.playerservice.internal.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import com.ximalaya.ting.kid.baseutils.Logger2;

public class MediaButtonReceiver extends BroadcastReceiver {

    private static final String logTag = MediaButtonReceiver.class.getSimpleName();

    /**
     * Static so the receiver instance created for each broadcast can reach the session;
     * createSession sets it.
     */
    private static MediaSessionCompat mediaSession;

    public static void setMediaSession(MediaSessionCompat mediaSession) {
        MediaButtonReceiver.mediaSession = mediaSession;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.log(logTag, "onReceive:" + intent);
        if (mediaSession == null) {
            return;
        }
        // The returned key event is only logged; the session callback does the work.
        KeyEvent event = androidx.media.session.MediaButtonReceiver.handleIntent(mediaSession, intent);
        Logger2.log(logTag, "event:" + event);
    }

}
