/*
 * Static registry of the player's collaborators, filled in one pass by init from the provider's
 * PlayerContext. PlayerService.onCreate calls init before it reads these getters to build the
 * PlayerManager, and PlayerLogger.log reads the logger from here. Every getter returns null until
 * init has run. All fields are plain statics, so they belong to the process, not to any one
 * service instance.
 */
package com.ximalaya.ting.kid.playerservice.internal;

import android.content.Context;
import android.os.Looper;

import com.ximalaya.ting.kid.playerservice.context.DataSourceTransformer;
import com.ximalaya.ting.kid.playerservice.context.MediaPlayer;
import com.ximalaya.ting.kid.playerservice.context.MediaSupplier;
import com.ximalaya.ting.kid.playerservice.context.PlayerContext;
import com.ximalaya.ting.kid.playerservice.context.PlayerContextProvider;
import com.ximalaya.ting.kid.playerservice.context.PlayerLogger;
import com.ximalaya.ting.kid.playerservice.context.PolicyCenter;
import com.ximalaya.ting.kid.playerservice.context.RemoteControllerAdapter;

public class PlayerGlobals {
    /**
     * Holds the Application returned by the context, not the calling component.
     */
    private static Context context;
    private static MediaSupplier mediaSupplier;
    private static PolicyCenter policyCenter;
    private static DataSourceTransformer dataSourceTransformer;
    private static MediaPlayer mediaPlayer;
    private static Looper workLooper;
    private static PlayerLogger playerLogger;
    private static RemoteControllerAdapter remoteControllerAdapter;

    public static Context getContext() {
        return context;
    }

    public static DataSourceTransformer getDataSourceTransformer() {
        return dataSourceTransformer;
    }

    public static MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public static MediaSupplier getMediaSupplier() {
        return mediaSupplier;
    }

    public static PlayerLogger getPlayerLogger() {
        return playerLogger;
    }

    public static PolicyCenter getPolicyCenter() {
        return policyCenter;
    }

    public static RemoteControllerAdapter getRemoteControllerAdapter() {
        return remoteControllerAdapter;
    }

    public static Looper getWorkLooper() {
        return workLooper;
    }

    /**
     * Assigns every field on each call, so a later call replaces all collaborators.
     * provider.getPlayerContext() is read twice, once for the Application and once for the rest.
     */
    public static void init(PlayerContextProvider provider) {
        context = provider.getPlayerContext().getApplication();
        PlayerContext playerContext = provider.getPlayerContext();
        mediaSupplier = playerContext.getMediaSupplier();
        policyCenter = playerContext.getPolicyCenter();
        dataSourceTransformer = playerContext.getDataSourceTransformer();
        mediaPlayer = playerContext.getMediaPlayer();
        workLooper = playerContext.getWorkLooper();
        playerLogger = playerContext.getPlayerLogger();
        remoteControllerAdapter = playerContext.getRemoteControllerAdapter();
    }

}
