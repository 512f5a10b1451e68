/*
 * Lifecycle hooks a host receives: release, resume, showing a FireworkButton in a fragment, and a
 * fragment becoming hidden.
 */
package com.ximalaya.ting.android.firework.h;

import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.firework.model.FireworkButton;

public interface FireworkLifecycle {

    void release();

    void onResume();

    void showButton(Fragment fragment, FireworkButton button);

    void onFragmentHidden(Fragment fragment);

}
