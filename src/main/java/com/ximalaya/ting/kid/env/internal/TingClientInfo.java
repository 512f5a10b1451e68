/*
 * Supplies device, app and network details, reading them from the Android framework and helper
 * classes on demand. Many values are computed on first call and cached in fields, so later calls
 * return the first result. getImei and getMacAddress return null until PrivacyService grants, then
 * look up once; some caches use a double-checked lock on this object, others are plain lazy
 * fields.
 */
package com.ximalaya.ting.kid.env.internal;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.jaltalor.platform.utils.BaseParamsProvider;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.opensdk.util.NetworkType;
import com.ximalaya.ting.kid.baseutils.SystemProperties;
import com.ximalaya.ting.kid.data.web.env.ClientInfo;
import com.ximalaya.ting.kid.service.PrivacyService;
import com.ximalaya.ting.kid.util.DeviceUtil;
import com.ximalaya.ting.kid.util.OpenKeyManager;

public class TingClientInfo implements ClientInfo {

    private Context context;

    private String deviceType;
    private DisplayMetrics displayMetrics;
    private String channel;
    private String softwareVersion;
    private String imei;
    private String macAddress;
    private String xd;
    private String networkType;
    private String mobileOperator;

    public TingClientInfo(Context context) {
        this.context = context;
    }

    /**
     * While privacy is not agreed, this returns the fallback label without caching, so a later
     * call after agreement still queries. Otherwise the SIM operator code is read once: three
     * known codes map to fixed labels, anything else, including an empty code, maps to the
     * fallback, and the label is cached.
     */
    private String queryMobileOperator() {
        if (!DeviceUtil.privacyAgreed) {
            return "未知";
        }
        if (TextUtils.isEmpty(mobileOperator)) {
            final TelephonyManager iPhoneManage = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String iNumeric = iPhoneManage.getSimOperator();
            if ("46001".equals(iNumeric)) {
                mobileOperator = "中国联通";
            } else if ("46002".equals(iNumeric)) {
                mobileOperator = "中国移动";
            } else if ("46003".equals(iNumeric)) {
                mobileOperator = "中国电信";
            } else {
                mobileOperator = "未知";
            }
        }
        return mobileOperator;
    }

    @Override
    public String getChannel() {
        // A null from BaseParamsProvider leaves the cache null and is retried next call; an empty
        // string is cached, so every later call returns "dev" without re-querying.
        if (channel == null) {
            channel = BaseParamsProvider.getChannel();
        }
        if (TextUtils.isEmpty(channel)) {
            return "dev";
        } else {
            return channel;
        }
    }

    @Override
    public String getDevice() {
        return "android";
    }

    @Override
    public String getDeviceId() {
        return DeviceUtil.getDeviceToken(context);
    }

    @Override
    public String getDeviceModel() {
        return Build.MODEL;
    }

    @Override
    public String getDeviceSoftwareVersion() {
        // Unlocked check first, then a re-check under the lock, so at most one thread performs the
        // lookup when several race on the first call.
        if (softwareVersion == null) {
            synchronized (this) {
                if (softwareVersion == null) {
                    // Any Throwable from the lookup is swallowed; the finally block then turns a
                    // null or empty result into "unknown", so this getter never returns null.
                    try {
                        if ("DuoQin".equals(Build.MANUFACTURER)) {
                            softwareVersion = SystemProperties.get("ro.duoqin.build.version", "unknown");
                        } else {
                            softwareVersion = Build.VERSION.RELEASE;
                        }
                    } catch (Throwable th){

                    } finally {
                        if (TextUtils.isEmpty(softwareVersion)) {
                            softwareVersion = "unknown";
                        }
                    }
                }
            }
        }
        return softwareVersion;
    }

    @Override
    public String getDeviceType() {
        if (deviceType == null) {
            synchronized (this) {
                if (deviceType == null) {
                    deviceType = "mobile";
                }
            }
        }
        return deviceType;
    }

    @Override
    public String getImei() {

        // While PrivacyService is not granted, this returns null without caching, so a call after
        // consent performs the lookup.
        if (imei == null && PrivacyService.INSTANCE.isGranted()) {
            synchronized (this) {
                if (imei == null) {
                    imei = DeviceUtil.getMacAddress(context);
                }
            }
        }
        return imei;
    }

    @Override
    public String getImpl() {
        return context.getPackageName();
    }

    @Override
    public String getMacAddress() {
        // Same privacy gate as getImei but without a lock; a null or empty lookup is cached as "",
        // so it is not retried.
        if (macAddress == null && PrivacyService.INSTANCE.isGranted()) {
            macAddress = DeviceUtil.getSerialNumber(context);
            if (TextUtils.isEmpty(macAddress)) {
                macAddress = "";
            }
        }
        return macAddress;
    }

    @Override
    public String getManufacturer() {
        return DeviceUtil.getManufacturer();
    }

    @Override
    public String getMobileOperator() {
        // Any Exception from the operator lookup yields null instead of propagating.
        try {
            return queryMobileOperator();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getNetworkType() {
        // Cached once non-empty, so later changes of connection type are not reflected by this
        // object.
        if (TextUtils.isEmpty(networkType)) {
            networkType = NetworkType.getNetWorkType(context).getName();
        }
        return networkType;
    }

    @Override
    public String getOAID() {
        return DeviceUtil.getOaid(context);
    }

    @Override
    public String getOpenAppKey() {
        return OpenKeyManager.getOpenAppKey();
    }

    @Override
    public int getOsVersion() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public int getScreenHeight() {
        // The DisplayMetrics object is fetched on first use and shared with getScreenWidth.
        if (displayMetrics == null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        return displayMetrics.heightPixels;
    }

    @Override
    public int getScreenWidth() {
        if (displayMetrics == null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        return displayMetrics.widthPixels;
    }

    @Override
    public String getVersion() {
        // Returns a fixed literal rather than querying the installed package.
        return "3.16.5";
    }

    @Override
    public String getXD() {
        if (xd == null) {
            // A null key from EncryptUtil is not cached and is requested again on the next call.
            xd = EncryptUtil.getInstance(context).getEncryptKey(context);
        }
        return xd;
    }

}
