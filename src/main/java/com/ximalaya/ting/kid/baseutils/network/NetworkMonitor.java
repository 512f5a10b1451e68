/*
 * Tracks whether the device is on mobile, Wi-Fi or no network, and pushes each newly detected
 * status to registered listeners. start launches a HandlerThread and registers a connectivity
 * broadcast receiver. Each broadcast queues a detection message; the handler thread then queries
 * NetworkUtils, stores the result and notifies listeners. currentNetwork and listeners are shared
 * between caller threads and the handler thread and are guarded by the object lock. stop
 * unregisters the receiver and quits the looper, so start must have run first.
 */
package com.ximalaya.ting.kid.baseutils.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class NetworkMonitor {

    private static final String threadName = NetworkMonitor.class.getSimpleName();

    private static NetworkMonitor instance;

    private Context context;
    private NetworkHandler handler;
    private NetworkConnectivityReceiver receiver;

    private NetworkStatus currentNetwork;
    private Set<NetworkListener> listeners;

    private NetworkConnectivityReceiver.OnConnectivityChangedListener connectivityListener
            = new NetworkConnectivityReceiver.OnConnectivityChangedListener() {
        @Override
        public void onConnectivityChanged() {
            // Dropping pending detections merges a burst of broadcasts into one check.
            handler.removeMessages(NetMsg.DETECT_NETWORK);
            sendMessage(NetMsg.DETECT_NETWORK);
        }
    };

    /**
     * Keeps only the application context, so the singleton holds no activity. The public
     * constructor still allows separate instances.
     */
    public static synchronized NetworkMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkMonitor(context.getApplicationContext());
        }
        return instance;
    }

    public NetworkMonitor(Context context) {
        // Stays NONE until the first detection, so listeners added before then receive a NONE
        // status.
        currentNetwork = new NetworkStatus(NetworkStatus.NetworkType.NONE);
        listeners = new HashSet<>();
        this.context = context;
    }

    public void start() {
        HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        // The handler exists before the receiver is registered, so a broadcast that arrives
        // immediately can still queue its message.
        handler = new NetworkHandler(thread.getLooper());
        registerReceiver();
    }

    public void stop() {
        unregisterReceiver();
        // Termination goes through the queue, so detections already queued run before the looper
        // quits.
        sendMessage(NetMsg.TERMINATE);
    }

    public synchronized void addListener(NetworkListener listener) {
        if (listener == null) {
            return;
        }
        // The new listener gets the current status at once on the caller's thread. Since
        // updateNetwork holds the same lock, no update slips in between this call and the add.
        // Adding a listener twice calls it again but stores it once.
        listener.onNetworkChanged(currentNetwork);
        listeners.add(listener);
    }

    public synchronized void removeListener(NetworkListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }


    private NetworkStatus detectNetwork() {
        NetworkStatus.NetworkType type;
        // NetworkUtils reports any available non-Wi-Fi network as mobile, so such networks map to
        // MOBILE here too.
        int networkType = NetworkUtils.getNetworkType(context);

        if (networkType == NetworkUtils.TYPE_MOBILE) {
            type = NetworkStatus.NetworkType.MOBILE;
        } else if (networkType == NetworkUtils.TYPE_WIFI) {
            type = NetworkStatus.NetworkType.WIFI;
        } else {
            type = NetworkStatus.NetworkType.NONE;
        }

        NetworkStatus.Operator operator = null;
        // Only MOBILE looks up a carrier; WIFI and NONE carry a null operator.
        if (type == NetworkStatus.NetworkType.MOBILE) {
            operator = detectOperator();
        }
        return new NetworkStatus(type, operator);
    }

    private NetworkStatus.Operator detectOperator() {
        int operatorType = NetworkUtils.getOperatorType(context);
        switch (operatorType) {
            case NetworkUtils.OPERATOR_CMCC:
                return NetworkStatus.Operator.CMCC;
            case NetworkUtils.OPERATOR_UNICOM:
                return NetworkStatus.Operator.UNICOM;
            case NetworkUtils.OPERATOR_TELECOM:
                return NetworkStatus.Operator.TELECOM;
            default:
                return NetworkStatus.Operator.OTHER;
        }
    }

    /**
     * Listeners run on the handler thread while this lock is held, so a slow listener delays
     * addListener and removeListener callers.
     */
    private synchronized void updateNetwork(NetworkStatus network) {
        this.currentNetwork = network;
        notifyListeners(network);
    }

    /**
     * Only called from updateNetwork, whose lock also guards add and remove, so the set does not
     * change during iteration from other threads.
     */
    private void notifyListeners(NetworkStatus latestStatus) {
        Iterator<NetworkListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onNetworkChanged(latestStatus);
        }
    }

    private void sendMessage(int msg) {
        handler.sendEmptyMessage(msg);
    }

    private void registerReceiver() {
        if (receiver == null) {
            receiver = new NetworkConnectivityReceiver();
            receiver.setOnConnectivityChangedListener(connectivityListener);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter);
    }

    private void unregisterReceiver() {
        context.unregisterReceiver(receiver);
    }

    private class NetworkHandler extends Handler {
        public NetworkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NetMsg.DETECT_NETWORK:
                    updateNetwork(detectNetwork());
                    break;
                case NetMsg.TERMINATE:
                    // Quitting ends the HandlerThread; messages sent to this handler afterwards
                    // are not delivered.
                    handler.getLooper().quit();
                    break;

                default:
                    break;
            }
        }
    }

    public interface NetworkListener {
        void onNetworkChanged(NetworkStatus latestStatus);
    }

    private class NetMsg {
        static final int DETECT_NETWORK = 1;
        static final int TERMINATE = 0;
    }
}
