/*
 * Builder's constructor only creates a platform AlertDialog.Builder for the context it receives.
 */
package com.ximalaya.ting.android.firework.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class CompatAlertDialog {
    public static class Builder {
        public Builder(Context context) {
            new AlertDialog.Builder(context);
        }
    }
}
