/*
 * Dialog that calls WindowUtils.setDialogImmersive before showing and, once shown, clears
 * FLAG_NOT_FOCUSABLE from its window so the dialog can take focus and input.
 */
package com.ximalaya.ting.kid.fragmentui;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import com.ximalaya.ting.kid.util.WindowUtils;

public class BaseImmersiveNavigationDialog extends Dialog {
    public BaseImmersiveNavigationDialog(Context context) {
        super(context);
    }

    public BaseImmersiveNavigationDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        WindowUtils.setDialogImmersive(this);
        super.show();
        if (getWindow() != null) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
}
