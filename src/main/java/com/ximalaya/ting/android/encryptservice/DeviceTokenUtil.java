/*
 * Asks the EncryptUtil singleton for the device token, keeps the latest result in a public static
 * field and logs it.
 */
package com.ximalaya.ting.android.encryptservice;

import android.content.Context;

import com.ximalaya.ting.android.xmutil.Logger;

public class DeviceTokenUtil {
	public static String mDeviceToken;
	
	public static String getDeviceToken(Context context) {
		// A null context yields an empty string and leaves the stored token untouched.
		if(context == null)
        	return "";
		mDeviceToken = EncryptUtil.getInstance(context).getDeviceToken(context);
		Logger.log("DeviceUtile","###########&&&&&&uuid====================="+mDeviceToken);
		return mDeviceToken;
	}

}
