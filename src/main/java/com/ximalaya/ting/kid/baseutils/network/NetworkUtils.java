/*
 * Static queries against Android system services. They reduce connectivity to unavailable, mobile
 * or Wi-Fi, and the SIM carrier to one of four int codes that NetworkMonitor maps to enums.
 * Exceptions from service calls are caught and turned into unavailable or OTHER instead of being
 * thrown.
 */
package com.ximalaya.ting.kid.baseutils.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ximalaya.ting.kid.baseutils.Logger2;

public final class NetworkUtils {

	private static final String TAG = "b";

	public static final int TYPE_UNAVAILABLE = -1;
	public static final int TYPE_MOBILE = 0;
	public static final int TYPE_WIFI = 1;

	public static final int OPERATOR_CMCC = 0;
	public static final int OPERATOR_UNICOM = 1;
	public static final int OPERATOR_TELECOM = 2;
	public static final int OPERATOR_OTHER = 3;


	@SuppressLint("MissingPermission")
	public static int getNetworkType(Context context) {
		// A null context is treated as no network.
		if (context == null) {
			return TYPE_UNAVAILABLE;
		}
		int netType = TYPE_UNAVAILABLE;
		ConnectivityManager manager;
		try {
			manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		} catch (Exception e) {
			Logger2.d(TAG, e);
			manager = null;
		}
		if (manager == null) {
			return netType;
		}

		NetworkInfo info = null;
		try {
			info = manager.getActiveNetworkInfo();
		} catch (Exception e) {
			Logger2.d(TAG, e);
		}
		// An active network that is not available counts as unavailable. Any available type other
		// than Wi-Fi, such as Ethernet, is reported as mobile.
		if (info != null && info.isAvailable()) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				netType = TYPE_WIFI;
			} else {
				netType = TYPE_MOBILE;
			}
		}
		return netType;
	}
	
	/**
	 * 返回运营商，移动/联通/电信/其他[0/1/2/3]
	 */
	public static int getOperatorType(Context context) {

		String netOperator = null;

		// A null context or missing telephony service throws inside this try and falls through to
		// OTHER.
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			netOperator = telephonyManager.getSimOperator();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (netOperator != null) {
			// The operator string is matched exactly; any string not listed yields OTHER.
			switch (netOperator) {
				case "46000":
				case "46002":
				case "46004":
				case "46007":
				    return OPERATOR_CMCC;

				case "46001":
				case "46006":
				case "46009":
				    return OPERATOR_UNICOM;

				case "46003":
				case "46005":
				case "46011":
				    return OPERATOR_TELECOM;

				default:
				    return OPERATOR_OTHER;
			}
		} else {
			return OPERATOR_OTHER;
		}
	}


	
	public static boolean isNetworkAvailable(Context context) {
		int type = getNetworkType(context);
		// True for both mobile and Wi-Fi.
		return type != TYPE_UNAVAILABLE;
	}
}
