/*
 * Abstract builder base whose constructor takes a context and stores nothing.
 */
package com.ximalaya.ting.android.firework.dialog;

import android.content.Context;

public abstract class BaseDialogBuilder {
    public BaseDialogBuilder(Context context) {

    }

}
