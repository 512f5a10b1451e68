/*
 * Reports the current connection kind and whether any network is up, using ConnectivityManager and
 * TelephonyManager. getNetworkType returns "WIFI" for a connected Wi-Fi link. Otherwise it maps
 * the telephony network type to "2G", "3G" or "4G", and returns an empty string for unlisted types
 * or any failure. isNetworkAvailable leans toward true: it returns false only when the active
 * network can be read and is missing or not connected.
 */
package com.ximalaya.ting.android.upload.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;

public final class NetworkUtils {

    public static String getNetworkType(Context context) {
        // A null context throws when ConstantsOpenSdk.isDebug is set and returns an empty string
        // otherwise.
        if (context == null) {
            if (ConstantsOpenSdk.isDebug) {
                throw new NullPointerException();
            } else {
                return "";
            }
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return "";
        }
        try {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            } else {
                // This branch is reached for any non-Wi-Fi state, including no active network, so
                // a device with no connection may still report a cellular generation. A null
                // TelephonyManager throws inside the try and yields an empty string.
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // EDGE, GPRS, CDMA, 1xRTT and IDEN map to 2G, LTE maps to 4G, and the other listed
                // types map to 3G. Any other type, such as NR, falls to the default and returns an
                // empty string.
                switch (tm.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_EDGE: {
                        return "2G";
                    }
                    case TelephonyManager.NETWORK_TYPE_GPRS: {
                        return "2G";
                    }
                    case TelephonyManager.NETWORK_TYPE_UMTS: {
                        return "3G";
                    }
                    case TelephonyManager.NETWORK_TYPE_HSDPA: {
                        return "3G";
                    }
                    case TelephonyManager.NETWORK_TYPE_HSPA: {
                        return "3G";
                    }
                    case TelephonyManager.NETWORK_TYPE_HSUPA: {
                        return "3G";
                    }
                    case TelephonyManager.NETWORK_TYPE_CDMA: {
                        return "2G";
                    }
                    case TelephonyManager.NETWORK_TYPE_EVDO_0: {
                        return "3G";
                    }
                    case TelephonyManager.NETWORK_TYPE_EVDO_A: {
                        return "3G";
                    }
                    case TelephonyManager.NETWORK_TYPE_EVDO_B: {
                        return "3G";
                    }
                    case TelephonyManager.NETWORK_TYPE_1xRTT: {
                        return "2G";
                    }
                    case TelephonyManager.NETWORK_TYPE_IDEN: {
                        return "2G";
                    }
                    case TelephonyManager.NETWORK_TYPE_LTE: {
                        return "4G";
                    }
                    case TelephonyManager.NETWORK_TYPE_EHRPD: {
                        return "3G";
                    }
                    case TelephonyManager.NETWORK_TYPE_HSPAP: {
                        return "3G";
                    }
                    default:
                        return "";
                }
            }
        } catch (Exception exception) {
            return "";
        }
    }

    public static boolean isNetworkAvailable() {
        Context context = ContextUtils.getContext();
        // With no context the check can't run, and the method answers true.
        if (context == null) {
            return true;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean bConnected = true;
        try {
            // A null ConnectivityManager throws here and is caught, so the result stays true.
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                bConnected = false;
            }
        } catch (Exception exception) {
            // 获取失败时视为网络可用
        }
        return bConnected;
    }

}
