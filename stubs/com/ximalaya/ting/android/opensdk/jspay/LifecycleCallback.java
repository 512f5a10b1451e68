/* Stand-in for the in-house open SDK's web-page lifecycle callback type; the app only passes it to IWebFragment.setLifecycleCallback. */
package com.ximalaya.ting.android.opensdk.jspay;

public interface LifecycleCallback {
}
