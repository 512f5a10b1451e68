/*
 * Forwards dialog show events to a listener held only through a WeakReference, so the dialog does
 * not keep it alive; once the listener is collected, show events are ignored.
 */
package com.ximalaya.ting.kid.fragmentui.weak;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

public class WeakShowListener implements DialogInterface.OnShowListener {

    private WeakReference<DialogInterface.OnShowListener> listenerRef;

    public WeakShowListener(DialogInterface.OnShowListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Taking one strong local reference stops the listener being cleared between the check and
        // the call.
        DialogInterface.OnShowListener realListener = listenerRef.get();
        if (null == realListener) {
            return;
        }
        realListener.onShow(dialogInterface);
    }
}
