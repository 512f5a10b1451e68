/*
 * MainActivity variant that switches ResourceWrapper auto-adjustment on after the base onCreate,
 * and again on each resume because the flag is static and shared.
 */
package com.ximalaya.ting.kid;

import android.os.Bundle;

import com.ximalaya.ting.kid.fragmentui.ResourceWrapper;

public class MainActivityReversePort extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourceWrapper.autoAdjustEnabled = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ResourceWrapper.autoAdjustEnabled = true;
    }

}
