/*
 * Static factories that wrap cancel, dismiss and show listeners in their weak-reference forwarding
 * classes; WeakDialog routes its three listener setters through these.
 */
package com.ximalaya.ting.kid.fragmentui.weak;

import android.content.DialogInterface;

public class WeakListeners {

    /**
     * Each call builds a new wrapper, even for the same listener.
     */
    public static WeakCancelListener wrapCancelListener(DialogInterface.OnCancelListener listener) {
        return new WeakCancelListener(listener);
    }

    public static WeakDismissListener wrapDismissListener(DialogInterface.OnDismissListener listener) {
        return new WeakDismissListener(listener);
    }

    public static WeakShowListener wrapShowListener(DialogInterface.OnShowListener listener) {
        return new WeakShowListener(listener);
    }
}
