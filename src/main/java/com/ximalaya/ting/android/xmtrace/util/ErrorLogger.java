package com.ximalaya.ting.android.xmtrace.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.Fragment;

/**
 * Helpers the trace code uses to name pages and objects and to decide whether it may go online.
 */
public class ErrorLogger {

    /**
     * 页面名: fragment 的完整类名
     */
    public static String getPageName(Fragment fragment) {
        if (fragment == null) {
            return null;
        }
        return fragment.getClass().getName();
    }

    /**
     * 对象实例的唯一标识: 类名加 identity hash, 同一类的不同实例得到不同的 key
     */
    public static String getObjectKey(Object object) {
        if (object == null) {
            return null;
        }
        return object.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(object));
    }

    /**
     * 有可用网络时才允许上传/加载
     */
    public static boolean canUpload(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
