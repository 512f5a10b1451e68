/*
 * Process-wide entry point that adds a lazily created shared instance and an enter overload to the
 * launch configuration it inherits.
 */
package com.ximalaya.ting.android.xmccmanager;

import android.app.Activity;

public class XMCCManager extends XMCCManagerInternal {

    private static XMCCManager mInstance;
    private static final byte[] LOCKER = new byte[0];

    public static XMCCManager getInstance() {
        // Created on first call; the null check is repeated inside the LOCKER block before
        // constructing.
        if (mInstance == null) {
            synchronized (LOCKER) {
                if (mInstance == null) {
                    mInstance = new XMCCManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Forwards to enter(Activity), which does the actual launch.
     */
    public void enter(Activity activity, boolean isPreload) {
        enter(activity);
    }
}
