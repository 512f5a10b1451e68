/*
 * Collects device and network details for use across the app: installed payment and messaging
 * apps, SIM operator, device token, IP address, manufacturer, network type, OAID and SIM state.
 * Several results are cached in static fields after the first successful read, so later calls
 * return the stored value without querying the system again. Reads that touch identifiers or
 * network state first consult isPrivacyGranted, and return a placeholder while consent is missing.
 * The device token and OAID are also kept in SharedPreferences, so they can be reused across
 * restarts.
 */
package com.ximalaya.ting.kid.util;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.jaltalor.platform.utils.AppContext;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;
import com.ximalaya.ting.android.baselibrary.BaseConstants;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.opensdk.util.BaseSharedPreferencesUtil;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.service.ConfigService;
import com.ximalaya.ting.kid.service.PrivacyService;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;

public class DeviceUtil {
    /**
     * Cached device token, filled from preferences or the encrypt utility and returned as-is once
     * non-empty.
     */
    public static String deviceToken;
    private static volatile String oaid = "";
    /**
     * Cached IP address. Once non-empty it is returned without re-reading the network, so later
     * network changes in this process are not reflected.
     */
    public static String ipAddress = "";
    /**
     * URL-encoded manufacturer name, null until the first successful read.
     */
    public static String manufacturer;
    //为 true 时视为已同意隐私协议
    public static boolean privacyAgreed;
    /**
     * Set once an OAID value is known or the request has thrown. After that, getOaid returns the
     * cached oaid without asking again.
     */
    private static volatile boolean oaidLoaded;

    /**
     * 判断是否安装支付宝
     */
    public static boolean isAlipayInstalled() {
        boolean installed = false;
        // Installation is detected by whether any activity can handle a view intent for this URI
        // scheme, not by package name.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(TingApplication.getAppContext().getPackageManager());
        installed = componentName != null;
        return installed;
    }

    public static boolean isWeChatInstalled() {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(TingApplication.getAppContext(), BaseConstants.WX_APP_ID);
        return wxapi.isWXAppInstalled();
    }

    public static String getSimOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String operator = telephonyManager.getSimOperator();
            // An empty operator code gives "None". A null manager or any other exception also ends
            // in "None" through the catch, and codes not listed below fall through to an empty
            // string.
            if (TextUtils.isEmpty(operator)) {
                return "None";
            }
            if (operator.equals("46000") || operator.equals("46002")) {//中国移动
                return "Mobile";
            } else if (operator.equals("46001")) {//中国联通
                return "Unicom";
            } else if (operator.equals("46003")) {//中国电信
                return "Telecom";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "None";
        }
        return "";
    }


    @SuppressLint("MissingPermission")
    public static String getDeviceToken(Context context) {
        if (context == null) {
            return "";
        }
        // Lookup order is memory cache, then the persisted value, then the encrypt utility, which
        // is used only with privacy consent. A null context returns "" before any of these.
        if (!TextUtils.isEmpty(deviceToken)) {
            return deviceToken;
        }
        Logger.i("DeviceUtile", "###########&&&&&&222222222uuid=====================" + deviceToken);
        BaseSharedPreferencesUtil mSharedPreferencesUtil = SharedPreferencesUtil.getInstance(context);
        if (null != mSharedPreferencesUtil) {
            String deviceToken = mSharedPreferencesUtil.getString("DEVICE_TOKEN");
            // A stored token containing "##" is ignored, and the lookup continues to the consent
            // check and the encrypt utility.
            if (!TextUtils.isEmpty(deviceToken) && !deviceToken.contains("##")) {
                DeviceUtil.deviceToken = deviceToken;
                return deviceToken;
            }
        }

        // Without consent this returns "" and caches nothing, so a call made after consent tries
        // again.
        if (!isPrivacyGranted()) {
            return "";
        }

        EncryptUtil encryptUtil = EncryptUtil.getInstance(context);
        // The generated token is kept in memory only; this method does not write it back to
        // preferences.
        deviceToken = encryptUtil.getDeviceToken(context);
        return deviceToken;
    }

    public static String getIpAddress(Context context) throws Exception {
        // The consent check runs before the cache, so "unknown" is returned even when an address
        // was cached earlier.
        if (!isPrivacyGranted()) {
            return "unknown";
        }
        if (!TextUtils.isEmpty(ipAddress)) {
            return ipAddress;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        // With no active or connected network nothing is read, and the method falls through to the
        // final "unknown".
        if (networkinfo == null || !networkinfo.isConnected()) {
        } else if (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            try {
                // Each non-loopback IPv4 address overwrites the previous one, so the last one
                // found across all interfaces is kept. A SocketException leaves whatever was found
                // so far.
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {

                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                            ipAddress = inetAddress.getHostAddress();
                        }
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }

        } else if (networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // The Wi-Fi address arrives packed in an int and is turned into dotted form by
            // intToIp.
            ipAddress = intToIp(wifiInfo.getIpAddress());
        } else if (networkinfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
            ipAddress = getLocalIpv4Address();
        }
        return TextUtils.isEmpty(ipAddress) ? "unknown" : ipAddress;
    }

    private static String getLocalIpv4Address() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return "0.0.0.0";
    }

    public static String getManufacturer() {
        if (!TextUtils.isEmpty(manufacturer)) {
            return manufacturer;
        }
        try {
            String tempManufacturer = Build.MANUFACTURER;
            if (!TextUtils.isEmpty(tempManufacturer)) {
                // URL-encoded as UTF-8, so spaces become '+'. If the name is empty or encoding
                // throws, the field stays null and null is returned.
                manufacturer = URLEncoder.encode(tempManufacturer, "utf-8");
            }
        } catch (Exception e) {

        }
        return manufacturer;
    }

    public static String getNetworkType(Context context) {
        if (!isPrivacyGranted()) {
            return "NETWORK_TYPE_UNKNOWN";
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // No consent or no manager gives UNKNOWN. No active network, or one that is not both
            // available and connected, gives UNCONNECTED, and any exception also gives
            // UNCONNECTED.
            if (cm == null) {
                return "NETWORK_TYPE_UNKNOWN";
            }
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null) {
                return "NETWORK_TYPE_UNCONNECTED";
            }
            if (networkInfo.isAvailable() && networkInfo.isConnected()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return "NETWORK_TYPE_WIFI";
                }
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // Mobile subtypes map to 2G, 3G or 4G. Unlisted subtypes, and connected types
                    // other than Wi-Fi and mobile, report UNKNOWN.
                    switch (networkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_EDGE:     //2G ~ 0-25 kbps
                        case TelephonyManager.NETWORK_TYPE_CDMA:     // 2G ~ 14-64 kbps
                        case 7:     // 2G ~ 50-100 kbps
                        case 11:    // 2G ~ 14 kbps
                        case 1:     //2G ~ 50-100 kbps
                            return "NETWORK_TYPE_2G";
                        case TelephonyManager.NETWORK_TYPE_UMTS:      //3G ~ 400-1000 kbps
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:    //3G ~ 400-1000 kbps
                        case TelephonyManager.NETWORK_TYPE_HSDPA:     //3G ~ 2-14 Mbps
                        case TelephonyManager.NETWORK_TYPE_HSPA:      //3G ~ 700-1700 kbps
                        case TelephonyManager.NETWORK_TYPE_HSUPA:     //3G ~ 1-23 Mbps
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:  //3G ~ 600-1400 kbps
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            return "NETWORK_TYPE_3G";
                        case TelephonyManager.NETWORK_TYPE_LTE:    //4G ~ 10+ Mbps
                            return "NETWORK_TYPE_4G";
                        default:
                            return "NETWORK_TYPE_UNKNOWN";
                    }

                }
                return "NETWORK_TYPE_UNKNOWN";
            }
            return "NETWORK_TYPE_UNCONNECTED";
        } catch (Exception e) {
            e.printStackTrace();
            return "NETWORK_TYPE_UNCONNECTED";
        }
    }

    public static String getSerialNumber(Context context) {
        return "";
    }

    public static String getMacAddress(Context context) {
        return "";
    }

    /**
     * 获取 OAID，结果缓存在内存和 SharedPreferences 中；Android O 以下返回空串
     */
    public static String getOaid(final Context context) {
        // Below Android O this returns "" without touching the cache or preferences.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return "";
        }
        if (oaidLoaded) {
            return oaid;
        }
        // Consent is checked only when nothing is cached yet. Without it, "" is returned and
        // nothing is loaded.
        if (!isPrivacyGranted()) {
            return "";
        }
        BaseSharedPreferencesUtil mSharedPreferencesUtil = SharedPreferencesUtil.getInstance(context);
        if (null != mSharedPreferencesUtil) {
            String deviceToken = mSharedPreferencesUtil.getString("DEVICE_OA_OA");
            if (!TextUtils.isEmpty(deviceToken)) {
                // The persisted value is Base64 with NO_WRAP, matching how the callback below
                // saves it.
                oaid = new String(Base64.decode(deviceToken, Base64.NO_WRAP));
                oaidLoaded = true;
                return oaid;
            }
        }
        try {
            // The lookup is asynchronous. This call returns whatever oaid holds when it reaches
            // the return, which is "" unless the callback has already run; later calls get the
            // value once the callback sets oaidLoaded.
            UMConfigure.getOaid(context, s -> {
                Logger.v("DeviceUtil", "UMConfigure.getOaid() " + s);
                if (s == null) {
                    // A null result is stored as "", marked loaded and persisted, so no retry
                    // happens in this process.
                    s = "";
                }
                oaid = s;
                oaidLoaded = true;
                SharedPreferencesUtil.getInstance(context).saveString("DEVICE_OA_OA",
                        new String(Base64.encode(oaid.getBytes(), Base64.NO_WRAP)));
            });
        } catch (Exception e) {
            // Marking loaded on failure stops every later call in this process from retrying, and
            // they all get the current oaid.
            oaidLoaded = true;
            e.printStackTrace();
        }
        return oaid;
    }

    public static boolean isSimReady() {
        TelephonyManager telephonyManager = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();

        // Any state other than absent or unknown counts as ready, including locked SIM states.
        return simState != TelephonyManager.SIM_STATE_ABSENT
                && simState != TelephonyManager.SIM_STATE_UNKNOWN;
    }


    private static String intToIp(int ip) {
        // The lowest byte becomes the first octet: 0x0100A8C0 gives 192.168.0.1.
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo info;
        try {
            // Only NameNotFoundException is treated as not installed. Flags 0 request no extra
            // package details.
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            info = null;
        }
        return info != null;
    }

    private static boolean isPrivacyGranted() {
        // Consent is either the flag set in this process or a GRANTED state reported by
        // ConfigService.
        return privacyAgreed || ConfigService.getInstance().getPrivacyGrantState() == PrivacyService.PrivacyGrantStateListener.PrivacyGrantState.GRANTED;
    }
}
