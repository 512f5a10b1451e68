/*
 * Android service that hosts the player engine. onCreate fills PlayerGlobals from the helper's
 * context provider, builds a PlayerManager from those globals and wraps it in a handle over a
 * DirectProxy. It then passes that handle to the context's init. Binding returns the engine itself
 * as the binder, and onDestroy releases the engine before the context.
 */
package com.ximalaya.ting.kid.playerservice.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.playerservice.context.PlayerContext;
import com.ximalaya.ting.kid.playerservice.context.PlayerContextProvider;
import com.ximalaya.ting.kid.playerservice.internal.player.PlayerManager;
import com.ximalaya.ting.kid.playerservice.internal.proxy.impl.DirectProxy;

public class PlayerService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no service is
     * alive.
     */
    private static PlayerService instance;

    public static PlayerService getInstance() {
        return instance;
    }

    private PlayerManager playerEngine;
    private PlayerContext playerContext;

    public PlayerManager getPlayerEngine() {
        return playerEngine;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the engine directly, so every bound client talks to the same PlayerManager.
        return playerEngine;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PlayerContextProvider provider = PlayerHelper.getInstance().getContextProvider();
        // Must come before the builder calls below, since each of them reads a field that init
        // assigns.
        PlayerGlobals.init(provider);
        PlayerManager.Builder builder = PlayerManager.builder();
        builder.mediaPlayer(PlayerGlobals.getMediaPlayer());
        builder.policyCenter(PlayerGlobals.getPolicyCenter());
        builder.mediaSupplier(PlayerGlobals.getMediaSupplier());
        builder.dataSourceTransformer(PlayerGlobals.getDataSourceTransformer());
        builder.looper(PlayerGlobals.getWorkLooper());
        playerEngine = builder.build();

        playerContext = provider.getPlayerContext();
        // DirectProxy wraps the engine in this process, and the resulting handle is what the
        // context's init and its controller receive.
        XPlayerHandle handle = new ExtendedRemotePlayerHandle(new DirectProxy(playerEngine));
        playerContext.init(handle);
    }

    @Override
    public void onDestroy() {
        // The engine is released before the context, and instance is cleared only after both.
        playerEngine.release();
        playerContext.release();
        instance = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY tells Android not to recreate the service after it is killed unless a
        // new start request arrives.
        return START_NOT_STICKY;
    }

}
