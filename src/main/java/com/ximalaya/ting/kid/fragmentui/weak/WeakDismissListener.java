/*
 * Forwards dialog dismiss events to a listener held only through a WeakReference, so the dialog
 * does not keep it alive; after the listener is collected, dismiss events are ignored.
 */
package com.ximalaya.ting.kid.fragmentui.weak;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

public class WeakDismissListener implements DialogInterface.OnDismissListener {

  private final WeakReference<DialogInterface.OnDismissListener> listenerRef;

  public WeakDismissListener(DialogInterface.OnDismissListener listener) {
    listenerRef = new WeakReference<>(listener);
  }

  @Override
  public void onDismiss(DialogInterface dialogInterface) {
    // Reading once into a local keeps the listener reachable for the rest of this call.
    DialogInterface.OnDismissListener realListener = listenerRef.get();
    if (null == realListener) {
      return;
    }
    realListener.onDismiss(dialogInterface);
  }
}
