/*
 * Shows the loading layout in the base dialog style; content is set in the constructor, so it can
 * be shown at once.
 */
package com.ximalaya.ting.kid.widget.dialog;

import android.content.Context;

import com.ximalaya.ting.kid.fragmentui.BaseImmersiveNavigationDialog;
import com.miroria.pad.tingkid.R;

public class LoadingDialog extends BaseImmersiveNavigationDialog {
    public LoadingDialog(Context context) {
        super(context, R.style.BaseAppDialog);
        setContentView(R.layout.kid_dialog_loading);
    }
}
