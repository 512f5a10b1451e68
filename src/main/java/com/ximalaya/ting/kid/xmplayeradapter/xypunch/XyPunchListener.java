/*
 * Callback through which XyPunchClient asks the app to show a punch dialog.
 */
package com.ximalaya.ting.kid.xmplayeradapter.xypunch;

import android.app.Activity;

import com.jaltalor.platform.http.bean.punch.PunchActivity;

public interface XyPunchListener {
    void onShowPunchDialog(Activity activity, PunchActivity.Punch info);
}
