/*
 * Bundles the player's collaborators. PlayerService copies them into PlayerGlobals when it is
 * created, then passes a player handle to init. When the service is destroyed it calls release.
 */
package com.ximalaya.ting.kid.playerservice.context;

import android.app.Application;
import android.os.Looper;

import com.ximalaya.ting.kid.playerservice.internal.XPlayerHandle;

public interface PlayerContext {
    Looper getWorkLooper();

    void init(XPlayerHandle playerHandle);

    void release();

    MediaPlayer getMediaPlayer();

    MediaSupplier getMediaSupplier();

    PlayingController getPlayingController();

    PolicyCenter getPolicyCenter();

    DataSourceTransformer getDataSourceTransformer();

    PlayerLogger getPlayerLogger();

    Application getApplication();

    RemoteControllerAdapter getRemoteControllerAdapter();
}
