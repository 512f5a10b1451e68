/*
 * Tracks whether the screen is on and tells registered listeners when that changes. The single
 * instance is created on the first getInstance call; its constructor registers a receiver for
 * screen-on and screen-off broadcasts and reads the starting state from PowerManager. Broadcasts
 * are posted to the work-looper handler, where updateState drops repeats before notifying
 * listeners.
 */
package com.ximalaya.ting.kid.playerservice.internal.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.PowerManager;

import com.ximalaya.ting.kid.baseutils.Checks;
import com.ximalaya.ting.kid.playerservice.internal.PlayerGlobals;

import java.util.HashSet;
import java.util.Set;

public class SystemStateMonitor {

    public enum ScreenState {
        SCREEN_ON, SCREEN_OFF
    }

    public interface SystemStateListener {
        void onSystemStateChanged(ScreenState screenState);
    }

    public static SystemStateMonitor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private Set<SystemStateListener> listeners = new HashSet<>();

    private Handler handler;
    /**
     * Null only until register reads the first state in the constructor.
     */
    private ScreenState currentState;

    private ScreenState readScreenState() {
        PowerManager powerManager = (PowerManager) PlayerGlobals.getContext().getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn() ? ScreenState.SCREEN_ON : ScreenState.SCREEN_OFF;
    }

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        private void dispatchState(ScreenState screenState) {
            updateState(screenState);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final ScreenState screenState;
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                screenState = ScreenState.SCREEN_ON;
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenState = ScreenState.SCREEN_OFF;
            } else {
                // The filter admits only the two screen actions, so this fallback treats anything
                // else as screen on.
                screenState = ScreenState.SCREEN_ON;
            }
            // Posting keeps broadcast-driven updates and listener calls on the work looper. The
            // initial read in register runs on whichever thread first called getInstance.
            handler.post(() -> dispatchState(screenState));
        }
    };

    private void notifyListeners() {
        for (SystemStateListener l : listeners) {
            l.onSystemStateChanged(currentState);
        }
    }

    private void updateState(ScreenState screenState) {
        // A repeated broadcast of the same state notifies no one.
        if (currentState == screenState) {
            return;
        }
        currentState = screenState;
        notifyListeners();
    }

    private void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        PlayerGlobals.getContext().registerReceiver(screenReceiver, filter);
        updateState(readScreenState());
    }

    public void addListener(SystemStateListener listener) {
        Checks.checkNotNull(listener);
        listeners.add(listener);
        // Every listener, not only the new one, is told the current state again, so an existing
        // listener may receive the same state twice in a row.
        notifyListeners();
    }

    public void removeListener(SystemStateListener listener) {
        Checks.checkNotNull(listener);
        listeners.remove(listener);
    }

    private static class SingletonHolder {
        static final SystemStateMonitor INSTANCE = new SystemStateMonitor();
    }

    /**
     * The receiver is registered once, when the instance is built, and this class never
     * unregisters it.
     */
    private SystemStateMonitor() {
        handler = new Handler(PlayerGlobals.getWorkLooper());
        register();
    }

}
