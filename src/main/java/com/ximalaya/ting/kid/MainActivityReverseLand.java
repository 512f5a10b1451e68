/*
 * MainActivity variant that switches ResourceWrapper auto-adjustment off after the base onCreate,
 * and again on each resume because the flag is static and shared.
 */
package com.ximalaya.ting.kid;

import android.os.Bundle;

import com.ximalaya.ting.kid.fragmentui.ResourceWrapper;

public class MainActivityReverseLand extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourceWrapper.autoAdjustEnabled = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ResourceWrapper.autoAdjustEnabled = false;
    }


}
