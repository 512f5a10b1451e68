/*
 * Forwards dialog cancel events to a listener held only through a WeakReference, so the dialog
 * does not keep that listener alive; once it is collected, cancel events are dropped.
 */
package com.ximalaya.ting.kid.fragmentui.weak;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

public class WeakCancelListener implements DialogInterface.OnCancelListener {

    private WeakReference<DialogInterface.OnCancelListener> listenerRef;

    public WeakCancelListener(DialogInterface.OnCancelListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Read the reference once into a local so the listener cannot be cleared between the null
        // check and the call.
        DialogInterface.OnCancelListener realListener = listenerRef.get();
        if (null == realListener) {
            return;
        }
        realListener.onCancel(dialogInterface);
    }
}
