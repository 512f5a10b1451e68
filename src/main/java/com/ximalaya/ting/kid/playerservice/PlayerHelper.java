/*
 * Connects the app to PlayerService and hands each caller a PlayerHandle backed by the service.
 * init must run before the first getInstance, because the holder class builds the singleton from
 * the static context and provider at that moment; a later init does not change the existing
 * instance. When already connected, addListener delivers a RemotePlayerHandle at once. Otherwise
 * it queues the listener and starts and binds the service only once, and on connection it serves
 * every queued listener still reachable. The list and flags are used without locking, so calls
 * stay on the main thread.
 */
package com.ximalaya.ting.kid.playerservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.ximalaya.ting.kid.baseutils.Checks;
import com.ximalaya.ting.kid.baseutils.ProcessUtils;
import com.ximalaya.ting.kid.playerservice.context.PlayerContextProvider;
import com.ximalaya.ting.kid.playerservice.internal.PlayerService;
import com.ximalaya.ting.kid.playerservice.internal.RemotePlayerHandle;
import com.ximalaya.ting.kid.playerservice.internal.proxy.PlayerManagerInterface;
import com.ximalaya.ting.kid.playerservice.internal.proxy.PlayerManagerProxies;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PlayerHelper {

    public interface OnPlayerHandleCreatedListener {

        void onPlayerHandleCreated(PlayerHandle handle);
    }

    private Context context;

    private PlayerContextProvider contextProvider;

    private PlayerManagerInterface playerManager;

    private boolean isConnected = false;

    private boolean isConnecting = false;

    /**
     * Weak references keep a queued listener that goes away before the connection from being held
     * alive; cleared entries are skipped on delivery.
     */
    private List<WeakReference<OnPlayerHandleCreatedListener>> pendingListeners = new ArrayList<>();

    public static PlayerHelper getInstance() {
        return InstanceHolder.instance;
    }

    public static void init(Context context, PlayerContextProvider provider) {
        PlayerHelper.appContext = context.getApplicationContext();
        PlayerHelper.sContextProvider = provider;
    }

    private static Context appContext;
    private static PlayerContextProvider sContextProvider;

    // 使用静态内部类实现单例
    private static class InstanceHolder {

        static PlayerHelper instance = new PlayerHelper(appContext,
                sContextProvider);
    }

    public PlayerContextProvider getContextProvider() {
        return contextProvider;
    }

    public void addListener(OnPlayerHandleCreatedListener listener) {
        Checks.checkMainThread();
        Checks.checkNotNull(listener);
        if (isConnected) {
            // Each call gets a new handle, and all handles wrap the same shared playerManager.
            listener.onPlayerHandleCreated(new RemotePlayerHandle(playerManager));
        } else {
            if (!containsListener(listener)) {
                pendingListeners.add(new WeakReference<>(listener));
            }

            // Only the first caller while disconnected starts the service; later callers just wait
            // in the pending list.
            if (!isConnecting) {
                isConnecting = true;
                startPlayerService();
            }
        }
    }

    private void startPlayerService() {
        try {
            Intent intent = new Intent(context, PlayerService.class);
            // From Android O on, a service started from the background must use
            // startForegroundService; the service is then also bound so onServiceConnected fires.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Throwable e) {
            // Reset so a later addListener tries again; listeners already queued stay pending
            // until that retry.
            isConnecting = false;
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isConnected = true;
            isConnecting = false;
            playerManager = PlayerManagerProxies
                    .createLegacyProxy(IPlayerManager.PlayerManagerStub
                            .asInterface(service));
            playerManager.setAliveBinder();
            for (WeakReference<OnPlayerHandleCreatedListener> listenerRef : pendingListeners) {
                OnPlayerHandleCreatedListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onPlayerHandleCreated(new RemotePlayerHandle(playerManager));
                }
            }
            // Cleared after delivery so no listener is served twice; later calls take the
            // connected branch instead.
            pendingListeners.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isConnected = false;
            isConnecting = false;
            // On disconnect the proxy is released and the whole process is killed rather than
            // reconnecting.
            playerManager.release();
            playerManager = null;
            ProcessUtils.killProcess(android.os.Process.myPid());
        }
    };

    private boolean containsListener(OnPlayerHandleCreatedListener listener) {
        boolean containing = false;
        for (WeakReference<OnPlayerHandleCreatedListener> listenerRef : pendingListeners) {
            OnPlayerHandleCreatedListener l = listenerRef.get();
            // Matches by identity; cleared references never match, and they are left in the list.
            if (l != null && l == listener) {
                containing = true;
                break;
            }
        }
        return containing;
    }

    private PlayerHelper(Context context, PlayerContextProvider contextProvider) {
        this.context = context;
        this.contextProvider = contextProvider;
    }
}
