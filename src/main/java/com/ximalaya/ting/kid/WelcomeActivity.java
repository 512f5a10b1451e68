/*
 * Launch screen that either shows a stored splash ad with a four-second countdown or goes straight
 * on to the main screen. onCreate reads the ad as JSON from shared preferences. If the ad is due
 * and has both image URLs, it is shown. Otherwise the main screen opens at once, or after 700 ms
 * if the app was exited under 10 seconds ago. Each path ends in launchMainActivity, which fixes
 * the orientation, picks one of four main activity classes, forwards this intent's data, action
 * and extras, and finishes. Clicking the ad writes its action URL into this activity's intent so
 * the forwarded intent carries it.
 */
package com.ximalaya.ting.kid;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltalor.platform.http.bean.ad.SplashAD;
import com.jaltalor.platform.utils.AppContext;
import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.platform.utils.GsonHelper;
import com.ximalaya.ting.android.opensdk.util.BaseSharedPreferencesUtil;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.kid.baseutils.DeviceUtils;
import com.ximalaya.ting.kid.baseutils.router.HisenseModuleRouter;
import com.ximalaya.ting.kid.baseutils.router.LenovoModuleRouter;
import com.ximalaya.ting.kid.huawei.support.bloom.BloomHelper;
import com.ximalaya.ting.kid.service.ConfigService;
import com.ximalaya.ting.kid.service.notify.NotifyService;
import com.ximalaya.ting.kid.util.AdImageLoader;
import com.ximalaya.ting.kid.util.WindowUtils;
import com.miroria.pad.tingkid.R;

public class WelcomeActivity extends AppCompatActivity {

    /**
     * Created only when an ad is shown; onDestroy cancels it so it cannot fire after finish.
     */
    private CountDownTimer countDownTimer;

    private void launchMainActivity() {
        // 根据屏幕方向决定拉起竖屏或横屏的mainactive
        int screenOrientation;
        // Bloom devices always take the landscape case, ignoring the configured orientation.
        if (BloomHelper.INSTANCE.isBloomDevice()) {
            screenOrientation = 0;
        } else {
            screenOrientation = ConfigService.getInstance().getScreenOrientation();
        }

        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        // Rotation 270 maps to reverse landscape and 180 to reverse portrait; any other rotation
        // uses the normal orientation.
        boolean screenLandscapeReverse = rotation == Surface.ROTATION_270;
        boolean screenPortraitReverse = rotation == Surface.ROTATION_180;

        int screenOrientationLandscape = screenLandscapeReverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        int screenOrientationPortrait = screenPortraitReverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        boolean isPortrait;

        // 0: 横屏, 1: 竖屏, 其他: 跟随设备方向
        switch (screenOrientation) {
            case 0:
                setRequestedOrientation(screenOrientationLandscape);
                isPortrait = false;
                break;

            case 1:
                setRequestedOrientation(screenOrientationPortrait);
                isPortrait = true;
                break;

            default:
                // Any value other than 0 or 1 follows the current configuration orientation.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(screenOrientationLandscape);
                    isPortrait = false;
                } else {
                    setRequestedOrientation(screenOrientationPortrait);
                    isPortrait = true;
                }
                break;
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //切换反向横屏 竖屏
        boolean isReverseMachine = DeviceUtils.isReverseMachine();
        // A reversed main activity is used only when the display is reversed and DeviceUtils
        // reports a reverse machine; rotation 180 in portrait on such a device opens
        // MainActivityReversePort.
        if (isPortrait) {
            Class<? extends Activity> mainActivityClass = screenPortraitReverse && isReverseMachine ? MainActivityReversePort.class : MainActivity.class;
            Intent intent = new Intent(this, mainActivityClass);
            copyIntentData(intent);
            startActivity(intent);
        } else {
            Class<? extends Activity> mainActivityClass = screenLandscapeReverse && isReverseMachine ? MainActivityReverseLand.class : MainActivityLand.class;
            Intent intent = new Intent(this, mainActivityClass);
            copyIntentData(intent);
            startActivity(intent);
        }

        finish();
        // Passing 0 for both disables the transition animation between the two screens.
        overridePendingTransition(0, 0);
    }


    @Override
    public void onBackPressed() {
    }

    private void onSkipClicked(View view) {
        launchMainActivity();
    }

    private void onAdClicked(SplashAD adData, View view) {

        if (!TextUtils.isEmpty(adData.getActionUrl())) {
            // Set on this activity's intent before launching so copyIntentData forwards it as the
            // data URI.
            getIntent().setData(Uri.parse(adData.getActionUrl()));
        }
        launchMainActivity();
    }

    private void onDelayedLaunch() {
        launchMainActivity();
    }

    private void showSplashAd(SplashAD adData) {
        setContentView(R.layout.activity_welcome);

        findViewById(R.id.tv_welcome_down_time).setOnClickListener(this::onSkipClicked);

        // 4000 ms in total; the 1000 ms ticks do nothing, and only onFinish launches.
        countDownTimer = new CountDownTimer(4000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                launchMainActivity();
            }

        };
        countDownTimer.start();
        ImageView imageView = findViewById(R.id.iv_welcome_ad);


        imageView.setOnClickListener(clickedView -> onAdClicked(adData, clickedView));

        // Both URLs were checked non-empty before this call, so either orientation has an image
        // URL.
        String imgUrl = isLandscape() ? adData.getLandADImgUrl() : adData.getVerticalADImgUrl();
        // Only a cached image is shown; no cache or a failed load skips the ad, and the background
        // color is applied only after a successful load.
        if (AdImageLoader.hasAdCache(imgUrl)) {
            if (!AdImageLoader.setSplashImage(this, imageView, AdImageLoader.getAdCachePath(imgUrl))) {
                launchMainActivity();
            } else {
                findViewById(R.id.rl_welcome_root).setBackground(AdImageLoader.parseColorDrawable(adData.getBackgroundColor()));
            }
        } else {
            launchMainActivity();
        }
    }


    private void copyIntentData(Intent intent) {
        Bundle extras = getIntent().getExtras();
        String action = getIntent().getAction();
        Uri uri = getIntent().getData();

        // Logs the incoming intent's URI, action and DensityUtils description for debugging.
        Log.d("renderIntent", "uri " + uri + ", " + action + ", " + DensityUtils.describeIntent(getIntent()));
        intent.setData(uri);
        intent.setAction(action);

        if (extras != null) {
            intent.putExtras(extras);
        }

        // Extras may be null here when the launch intent carried none.
        NotifyService.handleNotificationClick(extras);
    }

    protected boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowUtils.setStatusBarTransparent(this);
        // Each router that has an instance is marked consumed before any launch happens.
        LenovoModuleRouter Router = LenovoModuleRouter.Holder.INSTANCE;
        if (Router != null) {
            Router.setConsume();
        }

        HisenseModuleRouter HisenseRouter = HisenseModuleRouter.Holder.INSTANCE;
        if (HisenseRouter != null) {
            HisenseRouter.setConsume();
        }

        BaseSharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(AppContext.getContext());
        SplashAD adData =
                GsonHelper.fromJson(sp.getString("splash_ad"), SplashAD.class);

        // The last show time is saved back before display, so shouldShow can use it on the next
        // launch.
        if (adData != null && adData.shouldShow() && !TextUtils.isEmpty(adData.getLandADImgUrl()) && !TextUtils.isEmpty(adData.getVerticalADImgUrl())) {
            adData.setLastShowTime(System.currentTimeMillis());
            sp.saveString("splash_ad", GsonHelper.toJson(adData));
            showSplashAd(adData);
        } else {
            long exitTime = System.currentTimeMillis() - sp.getLong("key_exit_app_time");
            // An exit 3000 ms ago gives 3000 < 10000, so launch waits 700 ms; an exit 20000 ms ago
            // launches at once.
            if (exitTime < 10000) {
                new Handler().postDelayed(this::onDelayedLaunch, 700);
            } else {
                launchMainActivity();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
