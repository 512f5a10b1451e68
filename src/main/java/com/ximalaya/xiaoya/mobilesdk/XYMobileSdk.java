/*
 * Singleton entry point of the mobile SDK. Its private constructor creates the account and
 * lifecycle modules, and the static getters reach them through the lazily built Holder instance.
 * getContext returns null until init runs. init stores the application context and starts NoHttp
 * with its database cache and cookie stores switched off. It also registers a receiver that logs
 * network changes and calls OrionSwitchUtil.init(true) on each later Wi-Fi or mobile connection.
 * setAppConfig and setEnvironment pass their values on to Constant.
 */
package com.ximalaya.xiaoya.mobilesdk;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zalrovo.InitializationConfig;
import com.zalrovo.NoHttp;
import com.zalrovo.cache.DBCacheStore;
import com.zalrovo.cookie.DBCookieStore;
import com.zalrovo.v.NetworkInfoUtils;
import com.ximalaya.xiaoya.mobilesdk.core.persistence.Constant;
import com.ximalaya.xiaoya.mobilesdk.modules.account.IAccountSdk;
import com.ximalaya.xiaoya.mobilesdk.modules.lifecycle.ILifeCycleSdk;
import com.ximalaya.xiaoya.mobilesdk.utils.GrabLogUtils;
import com.ximalaya.xiaoya.mobilesdk.utils.OrionSwitchUtil;

public class XYMobileSdk {
    private static final String TAG = XYMobileSdk.class.getSimpleName();

    private IAccountSdk mAccountSdk;
    private ILifeCycleSdk mLifeCycleSdk;
    private Context mContext;

    /**
     * Works before init, because the constructor already created the modules.
     */
    public static IAccountSdk getAccountSdk() {
        return getInstance().mAccountSdk;
    }

    public static Context getContext() {
        return getInstance().mContext;
    }

    public static XYMobileSdk getInstance() {
        return Holder.XYMobileSdk;
    }

    public static ILifeCycleSdk getLifeCycleSdk() {
        return getInstance().mLifeCycleSdk;
    }

    public void init(Context context) {
        // The application context is stored and used to register the receiver, so neither the
        // singleton nor the receiver keeps the caller's Activity or Service.
        final Context appContext = context.getApplicationContext();
        mContext = appContext;

        // The NoHttp config receives database cache and cookie stores that were switched off with
        // setEnable(false) before being installed.
        InitializationConfig.Builder configBuilder = InitializationConfig.newBuilder(appContext);
        DBCacheStore dbCacheStore = new DBCacheStore(appContext);
        dbCacheStore.setEnable(false);
        configBuilder.cacheStore(dbCacheStore);
        DBCookieStore dbCookieStore = new DBCookieStore(appContext);
        dbCookieStore.setEnable(false);
        configBuilder.cookieStore(dbCookieStore);
        NoHttp.initialize(configBuilder.build());

        //监听网络变化的
        appContext.registerReceiver(new BroadcastReceiver() {
                // Per-receiver flag. Registering for the sticky CONNECTIVITY_ACTION broadcast
                // delivers the current state at once, and that first report is skipped so only
                // later changes are handled.
                private boolean isFirst = true;

                // 当监听的网络状态发生改变时回调
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                        // Intents without the networkInfo extra are ignored and do not clear
                        // isFirst.
                        NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
                        if (null != networkInfo) {
                            if (isFirst) {
                                Log.i(TAG, "首次监听，暂时过滤");
                                isFirst = false;
                                return;
                            }
                            // Connected and available: only Wi-Fi and mobile types log and call
                            // OrionSwitchUtil.init(true); other connected types, for example
                            // Ethernet, do nothing.
                            if (NetworkInfo.State.CONNECTED == networkInfo.getState() && networkInfo.isAvailable()) {
                                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                                    String typeName = NetworkInfoUtils.getTypeName(networkInfo);

                                    String netWorkConnectSate = typeName + "连上";
                                    Log.i(TAG, netWorkConnectSate);
                                    OrionSwitchUtil.init(true);
                                    GrabLogUtils.write(netWorkConnectSate);
                                }
                            } else {
                                // Any state other than connected-and-available counts as a
                                // disconnect and is only logged, to logcat and to GrabLogUtils.
                                String typeName = NetworkInfoUtils.getTypeName(networkInfo);
                                String netWorkConnectSate = typeName + "断开";
                                Log.i(TAG, netWorkConnectSate);

                                GrabLogUtils.write(netWorkConnectSate);
                            }
                        }
                    }
                }
            },
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs once during init with false, after the receiver is registered; later connections
        // call it with true.
        OrionSwitchUtil.init(false);
    }

    public void setAppConfig(AppConfigBean appConfig) {
        Constant.saveDeviceType(appConfig.getDeviceType());
        Constant.saveProductId(appConfig.getProductId());
        Constant.saveProductSecret(appConfig.getProductSecret());
        // Only device type 2 also stores the serial number and the speaker and ROM versions; other
        // types leave those three untouched here.
        if (appConfig.getDeviceType() == 2) {
            Constant.saveSpeakerSn(appConfig.getSn());
            Constant.saveSpeakerVersion(appConfig.getSpeakerVersion());
            Constant.saveRomVersion(appConfig.getRomVersion());
        }
    }

    /**
     * The value goes straight to Constant; no range check happens here.
     */
    public void setEnvironment(int environment) {
        Constant.setEnvironment(environment);
    }

    private XYMobileSdk() {
        mAccountSdk = IAccountSdk.Factory.create();
        mLifeCycleSdk = ILifeCycleSdk.Factory.create();
    }

    /**
     * The Holder class is loaded on the first getInstance call, so the SDK and its modules are
     * built lazily and only once, guarded by JVM class initialisation.
     */
    private static class Holder {
        @SuppressLint("StaticFieldLeak")
        private static XYMobileSdk XYMobileSdk = new XYMobileSdk();
    }

}
