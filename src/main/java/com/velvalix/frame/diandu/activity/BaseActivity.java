/*
 * Base screen of the reading module, adding a status-bar setup that subclasses call.
 */
package com.velvalix.frame.diandu.activity;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 点读模块页面基类
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Lays the content under a transparent status bar.
     */
    protected void initStatusBar() {
        // From Lollipop the window paints its own status bar, and the content is laid out
        // full-screen and stable behind a transparent bar; older versions only get the
        // translucent-status flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
