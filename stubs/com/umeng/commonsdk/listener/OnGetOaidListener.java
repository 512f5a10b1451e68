/* Stand-in for Umeng common SDK's OnGetOaidListener: receives the device OAID (null when unavailable). */
package com.umeng.commonsdk.listener;

public interface OnGetOaidListener {

    void onGetOaid(String oaid);
}
