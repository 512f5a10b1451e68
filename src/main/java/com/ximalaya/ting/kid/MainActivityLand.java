/*
 * Main activity variant that turns ResourceWrapper.autoAdjustEnabled off after creation and again
 * on every resume.
 */
package com.ximalaya.ting.kid;

import android.os.Bundle;

import com.ximalaya.ting.kid.fragmentui.ResourceWrapper;

public class MainActivityLand extends MainActivity {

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
