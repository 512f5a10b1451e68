/*
 * Shows a full-screen dialog with a transparent window that offers a QR-code login and closes
 * itself once the account service reports a login. onCreate registers the account listener, marks
 * the dialog as showing in VipActivityManager, sets up the QR view and loads the background.
 * onDestroy undoes each of these steps. Adjusted screen metrics are applied through
 * ResourceWrapper both at creation and on every configuration change. onResume and onPause report
 * matching trace and Umeng page events.
 */
package com.ximalaya.ting.kid.vipactivity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceEvent;
import com.jaltalor.platform.trace.TraceReporter;
import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.fragment.account.scanqrcode.QRCodeView;
import com.ximalaya.ting.kid.fragmentui.ResourceWrapper;
import com.ximalaya.ting.kid.util.ActivityUtils;
import com.miroria.pad.tingkid.R;

/**
 * VIP领取对话框
 */
public class VipReceiveDialogActivity extends FragmentActivity {

    private QRCodeView qrCodeView;
    private AccountService accountService;
    /**
     * When true, onDestroy leaves the QR view unreleased. It starts false and is public, so code
     * outside this class can set it before the activity is destroyed.
     */
    public boolean qrCodeKeepAlive = false;
    /**
     * Only a login (isLogin true) has an effect here: the dialog finishes, which leads to
     * onDestroy unregistering this listener. Logouts and other account changes are ignored.
     */
    private AccountChangeListener accountListener = new AccountChangeListener() {
        @Override
        public void onLoginChanged(boolean isLogin) {
            super.onLoginChanged(isLogin);
            if (isLogin) {
                finish();
            }
        }

        @Override
        public void onAccountChanged() {

        }

        @Override
        public void onAccountStateChanged() {

        }
    };

    private void loadBackground() {
        // The background URL comes from VipActivityManager and is cached on disk. The bundled
        // drawable is shown while the image loads and again if loading fails.
        GlideImageLoader.GlideBuild setResetStateResultSubscriber = GlideImageLoader.forActivity(this);
        setResetStateResultSubscriber.diskCacheStrategy(DiskCacheStrategy.ALL);
        setResetStateResultSubscriber.setUrl(VipActivityManager.INSTANCE.getActivityWindowBgUrl());
        setResetStateResultSubscriber.placeholder(R.drawable.bg_vip_receive);
        setResetStateResultSubscriber.error(R.drawable.bg_vip_receive);
        setResetStateResultSubscriber.into((ImageView) findViewById(R.id.iv_vip_receive_bg));
    }

    private void onCloseClicked(View view) {
        TraceReporter.reportDialogClick(TraceEventId.DIALOG_NEW_USER_VIP_RECEIVE_CLOSE);
        finish();
    }

    /**
     * Turns off the exit animation, so the dialog disappears without a transition whether it
     * closes from the close button or from a login.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the adjusted display metrics to the new configuration, so resource sizes stay
        // consistent after rotation or any other configuration change.
        if (getResources() != null) {
            DisplayMetrics adjustedMetrics = getResources().getDisplayMetrics();
            ResourceWrapper.applyAdjustedMetrics(adjustedMetrics);
            getResources().updateConfiguration(newConfig, adjustedMetrics);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Metrics are adjusted before super.onCreate, so every view inflated after this point uses
        // them.
        DisplayMetrics adjustedMetrics = getResources().getDisplayMetrics();
        ResourceWrapper.applyAdjustedMetrics(adjustedMetrics);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_vip_receive);
        // Set here and cleared in onDestroy, so the manager sees the dialog as showing for the
        // whole life of the activity.
        VipActivityManager.INSTANCE.setDialogShowing(true);
        accountService = TingApplication
                .getInstance()
                .getServiceManager()
                .getAccountService();
        accountService.registerAccountListener(accountListener);
        ActivityUtils.setup(this);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // -1 is MATCH_PARENT for both dimensions, so the transparent window covers the whole
        // screen.
        getWindow().setLayout(-1, -1);
        findViewById(R.id.iv_close).setOnClickListener(view -> onCloseClicked(view));
        TraceReporter.reportDialogClick(TraceEventId.DIALOG_NEW_USER_VIP_RECEIVE);

        qrCodeView = findViewById(R.id.qr_code_view);
        // Login mode with no extra parameters. The listener below reacts only to success and
        // ignores failed callbacks.
        qrCodeView.setPayParams(QRCodeView.PayType.Login, null, 0);
        qrCodeView.setQrCodeListener((failed, param) -> {
            if (!failed) {
                TraceReporter.report(TraceEventId.LOGIN_DONE_METHOD, "qrcode");
                // Asks MainActivity to restore the player after this login.
                MainActivity.needsPlayerRestore = true;
            }
        });
        // Attaches the QR observers to this activity and sends the first QR request.
        qrCodeView.observe(this);
        loadBackground();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Guarded because the service is assigned partway through onCreate.
        if (accountService != null) {
            accountService.unregisterAccountListener(accountListener);
        }

        // Skipped when qrCodeKeepAlive is true.
        if (!qrCodeKeepAlive && qrCodeView != null) {
            qrCodeView.release();
        }

        VipActivityManager.INSTANCE.setDialogShowing(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause and onResume report the same event with the same extValue and close and open the
        // same Umeng page label, so each resume is matched by a pause.
        TraceReporter.reportTraceEvent(TraceEvent.TV_VIP_RECEIVE_DIALOG, new Pair<>("extValue", "alertAuto"));
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TraceEvent.TV_VIP_RECEIVE_DIALOG.getLabel());
    }

    @Override
    protected void onResume() {
        super.onResume();
        TraceReporter.reportTraceEventCode(TraceEvent.TV_VIP_RECEIVE_DIALOG, new Pair<>("extValue", "alertAuto"));
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TraceEvent.TV_VIP_RECEIVE_DIALOG.getLabel());
    }

}
