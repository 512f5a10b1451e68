/*
 * Shows login as a full-screen dialog window with a transparent background, holding a QR-code
 * view, a close button and a link that hands off to the phone-login screen. The QR view's result
 * callback always closes the dialog. onPause and onResume tag the USER_LOGIN trace with extValue
 * alertAuto.
 */
package com.ximalaya.ting.kid;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.jaltalor.platform.trace.TraceEvent;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.utils.ThrottledClickListener;
import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.kid.fragment.account.scanqrcode.QRCodeView;
import com.ximalaya.ting.kid.fragmentui.ResourceWrapper;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.util.ActivityUtils;
import com.miroria.pad.tingkid.R;

public class LoginDialogActivity extends FragmentActivity {
    private QRCodeView qrCodeView;

    public boolean phoneLoginClicked;       // 是否点击 "手机账号登录" ( 跳转到登录页面 )

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The adjusted metrics are applied before super.onCreate so that inflation already uses
        // them.
        ResourceWrapper.applyAdjustedMetrics(getResources().getDisplayMetrics());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_login);
        ActivityUtils.setup(this);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        // -1 is MATCH_PARENT for both width and height, so together with the transparent
        // background the window fills the screen.
        window.setLayout(-1, -1);
        findViewById(R.id.iv_close).setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_phone_login).setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                // Setting the flag makes onDestroy skip qrCodeView.release.
                phoneLoginClicked = true;
                Navigator.openLoginWithPhone(true);
                finish();
            }
        });
        qrCodeView = findViewById(R.id.qr_code_view);
        // Configures the view for Login, sends its results to onQrLoginResult, starts any pending
        // request and binds it to this activity's lifecycle.
        qrCodeView.setPayParams(QRCodeView.PayType.Login, null, 0);
        qrCodeView.setQrCodeListener(this::onQrLoginResult);
        qrCodeView.requestIfPending();
        qrCodeView.observe(this);
    }

    private void onQrLoginResult(boolean success, QRCodeView.PayType type) {
        if (!success) {
            TraceReporter.report(TraceEventId.LOGIN_DONE_METHOD, "qrcode");
            LoginActivity.saveLoginInfo(11);
            MainActivity.needsPlayerRestore = true;
        }
        // Finishes in every case, with no transition animation.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != getResources()) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Re-applies the metric adjustment after a configuration change, as onCreate does
            // before inflation.
            ResourceWrapper.applyAdjustedMetrics(metrics);
            getResources().updateConfiguration(newConfig, metrics);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After a phone-login hand-off the QR view is not released here.
        if (phoneLoginClicked) return;
        if (qrCodeView != null) {
            qrCodeView.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TraceEvent traceEvent = TraceEvent.USER_LOGIN;
        TraceReporter.reportTraceEvent(traceEvent, Pair.create("extValue", "alertAuto"));
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(traceEvent.getLabel());
    }

    @Override
    protected void onResume() {
        super.onResume();
        TraceEvent traceEvent = TraceEvent.USER_LOGIN;
        TraceReporter.reportTraceEventCode(traceEvent, Pair.create("extValue", "alertAuto"));
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(traceEvent.getLabel());
    }
}
