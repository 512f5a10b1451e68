/*
 * Activity that makes the status bar transparent before creation and keeps the status-bar height
 * in a static field shared by every instance. That height is refreshed from window insets on the
 * fragment container. The activity also finishes itself when a launcher start reaches an instance
 * that is not the task root. It offers a helper for the navigation-bar colour.
 */
package com.ximalaya.ting.kid;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.jaltalor.platform.utils.DensityUtils;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.platform.SystemInsetSupportable;
import com.ximalaya.ting.kid.util.WindowUtils;
import com.miroria.pad.tingkid.R;

public class KidActivity extends BaseActivity implements SystemInsetSupportable {

    private static final String TAG = KidActivity.class.getSimpleName();

    /**
     * Zero means not measured yet, so only the first instance created with insets enabled installs
     * the listener.
     */
    private static int insetTop = 0;

    @Override
    protected void onPreCreate() {
        super.onPreCreate();
        if (shouldApplyInset()) {
            WindowUtils.setStatusBarTransparent(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.log(TAG, "create activity: " + this);
        // A launcher MAIN intent on a non-root instance means the task already exists. Finishing
        // returns to that task instead of stacking another copy.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        if (shouldApplyInset() && insetTop == 0) {
            insetTop = DensityUtils.getStatusBarHeight(this);
            Log.i("StatusTag", "mInsetTop = " + insetTop);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.fragment_container), (view, inset) -> {
                int insetTop = inset.getSystemWindowInsetTop();
                Log.i("StatusTag", "--> insetTop = " + insetTop);
                // Zero-height insets are ignored so a dispatch without a status bar cannot wipe
                // the stored height.
                if (insetTop > 0) {
                    KidActivity.insetTop = insetTop;
                }
                // Consuming the insets stops them from reaching child views.
                return inset.consumeSystemWindowInsets();
            });
        }
    }

    @Override
    protected void onDestroy() {
        Logger2.log(TAG, "destroy activity: " + this);
        super.onDestroy();
    }

    protected TingApplication getApp() {
        return TingApplication.getInstance();
    }

    public void setNavigationBarColor2(int colorRes) {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // A value of -1 skips the change. From API 26 the light-navigation-bar flag is ORed
            // onto the existing UI flags.
            if (colorRes != -1) {
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, colorRes));

                if (sdkVersion >= Build.VERSION_CODES.O) {
                    View decor = getWindow().getDecorView();
                    decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                }
            }
        }
    }

    @Override
    public int getTopInset() {
        // Reports zero whatever height insetTop holds.
        return 0;
    }

    protected boolean shouldApplyInset() {
        return true;
    }
}
