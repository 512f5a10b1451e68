/*
 * Extends FireworkLifecycle with calls that show a FireworkManager.PlanTask in a fragment or an
 * activity. It also asks whether the host is ready, is open, or is showing in a given activity.
 */
package com.ximalaya.ting.android.firework.h;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.firework.FireworkManager;

public interface FireworkHost extends FireworkLifecycle {

    //展示互动头
    void showInFragment(Fragment fragment, FireworkManager.PlanTask planTask);

    void showInActivity(Activity activity, FireworkManager.PlanTask planTask);

    boolean isShowingIn(Activity activity);

    boolean isReady();

    boolean isOpen();

}
