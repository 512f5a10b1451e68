/*
 * Process-wide singleton that fans authorization changes out to registered listeners from two
 * sources. Account changes from AccountService are reported as VIP authorization changes carrying
 * the current Account. Broadcasts with the action "action.authorization_changed" are reported per
 * resource. init must run before any change can arrive; it sets the locator before registering the
 * account listener, since that listener reads the account through it. The listener set is guarded
 * by the instance monitor, which addListener, removeListener and both dispatch paths share.
 */
package com.ximalaya.ting.kid.domain.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;

import java.util.HashSet;
import java.util.Set;

public class AuthorizationCenter {

    private static final AuthorizationCenter INSTANCE = new AuthorizationCenter();
    /**
     * A HashSet, so adding the same listener twice keeps a single entry and notification order is
     * unspecified.
     */
    private Set<OnAuthorizationChangedListener> listeners = new HashSet<>();
    private ServiceLocator locator;
    private Context context;

    private AccountChangeListener accountListener = new AccountChangeListener() {
        @Override
        public void onAccountChanged() {
            // Posting to the main-looper handler makes VIP notifications run on the main thread,
            // whatever thread the account callback arrived on.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Holding the instance monitor while iterating keeps addListener and
                    // removeListener from changing the set mid-loop from other threads.
                    synchronized (AuthorizationCenter.this) {
                        for (OnAuthorizationChangedListener listener : listeners) {
                            listener.onVipAuthorizationChanged(locator.getAccountService().getCurrentAccount());
                        }
                    }
                }
            });
        }

        @Override
        public void onAccountStateChanged() {
            // Account-state changes are reported exactly like account changes: as a VIP
            // authorization change with the current account.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (AuthorizationCenter.this) {
                        for (OnAuthorizationChangedListener listener : listeners) {
                            listener.onVipAuthorizationChanged(locator.getAccountService().getCurrentAccount());
                        }
                    }
                }
            });
        }
    };

    /**
     * Declared after accountListener but only read inside its callbacks. Those callbacks can fire
     * only after init registers the listener, by which time the instance is fully constructed.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // Relays resource authorization broadcasts to the registered listeners.
    private class AuthorizationReceiver2 extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras are read by fixed keys; a missing resId yields null, and a missing flag
            // defaults to false, meaning not authorized.
            ResId resId = (ResId) intent.getSerializableExtra("key.resId");
            boolean authorization = intent.getBooleanExtra("key.authorization", false);
            // Unlike the account path, this dispatch is not posted. It runs on the thread
            // delivering the broadcast, which for a receiver registered without a handler is the
            // main thread.
            synchronized (AuthorizationCenter.this) {
                for (OnAuthorizationChangedListener listener : listeners) {
                    listener.onResourceAuthorizationChanged(resId, authorization);
                }
            }
        }
    }

    public interface OnAuthorizationChangedListener {

        void onVipAuthorizationChanged(Account account);

        void onResourceAuthorizationChanged(ResId resId, boolean isAuthorized);

    }

    private AuthorizationCenter() {
    }

    public static AuthorizationCenter getInstance() {
        return INSTANCE;
    }

    public static void init(Context context, ServiceLocator locator) {
        INSTANCE.locator = locator;
        INSTANCE.registerListener();
        // Keeps the application context rather than the caller's, so the singleton holds no
        // activity; registerReceiver needs this field set first.
        INSTANCE.context = context.getApplicationContext();
        INSTANCE.registerReceiver();
    }

    private void registerListener() {
        locator.getAccountService().registerAccountListener(accountListener);
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.authorization_changed");

        // A new receiver is created per call and no reference is kept, so it cannot be
        // unregistered later.
        AuthorizationReceiver2 controller = new AuthorizationReceiver2();
        // The RECEIVER_NOT_EXPORTED flag exists only from API 33, where it limits delivery to
        // broadcasts from the app itself; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(controller, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(controller, intentFilter);
        }
    }

    /**
     * Synchronized on the instance, the same lock the dispatch loops take, so registration waits
     * for any notification in progress.
     */
    public synchronized void addListener(OnAuthorizationChangedListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(OnAuthorizationChangedListener listener) {
        listeners.remove(listener);
    }

}
