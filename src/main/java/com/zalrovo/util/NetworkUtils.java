package com.zalrovo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.zalrovo.NoHttp;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * State of the active network, read through the context given to NoHttp.initialize; used for
 * request logs.
 */
public class NetworkUtils {

    private static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) NoHttp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * True when the active network is connected.
     */
    public static boolean getNetworkStatus() {
        NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Type name of the active network, or "NONE" without one.
     */
    public static String getNetworkType() {
        NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
        return info == null ? "NONE" : info.getTypeName();
    }

    /**
     * Host addresses of the active network's DNS servers; empty before API 23 or without a network.
     */
    public static List<String> getDnsServers() {
        List<String> servers = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager manager = getConnectivityManager();
            Network network = manager.getActiveNetwork();
            LinkProperties properties = network == null ? null : manager.getLinkProperties(network);
            if (properties != null) {
                for (InetAddress address : properties.getDnsServers()) {
                    servers.add(address.getHostAddress());
                }
            }
        }
        return servers;
    }
}
