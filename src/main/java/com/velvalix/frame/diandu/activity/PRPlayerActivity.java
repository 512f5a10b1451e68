/*
 * Plays one video with GSYVideoPlayer and reacts to network changes. start passes a title, a url
 * and a type. onCreate configures the player and registers a NetworkChangedReceiver and this
 * activity on EventBus. It plays at once only when the device is offline, on Wi-Fi, or the Wi-Fi
 * tip is turned off. Otherwise playback waits for a WifiStateChangeEvent: state 1 starts or
 * resumes, state 2 closes, and any other state rechecks Wi-Fi. playByType either resolves url
 * through VideoPresenter with a PRRequestCallback or hands it straight to PRPlayTask.
 */
package com.velvalix.frame.diandu.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvalix.frame.common.log.Logger;
import com.velvalix.frame.diandu.R;
import com.velvalix.frame.diandu.config.AppConfig;
import com.velvalix.frame.diandu.event.WifiStateChangeEvent;
import com.velvalix.frame.diandu.utils.NetworkChangedReceiver;
import com.velvalix.frame.diandu.utils.PrefsUtils;
import com.velvalix.frame.diandu.utils.ViewUtils;
import com.velvalix.frame.diandu.view.PRVideoPlayer;
import com.velvalix.frame.diandu.view.WifiTipDialog;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import lib.reader.core.video.config.VideoConfig;
import lib.reader.core.video.presenter.VideoPresenter;

public class PRPlayerActivity extends BaseActivity {
    Context context;
    PRVideoPlayer videoPlayer;
    OrientationUtils orientationUtils;
    String title;
    private String url;
    private int type;
    TextView retryView;
    private NetworkChangedReceiver wifiReceiver;
    private VideoPresenter presenter;
    /**
     * Chooses between resuming the paused player and a fresh playByType when state 1 arrives; this
     * class only reads it.
     */
    boolean shouldResume = false;
    /**
     * Tracks whether the last check found Wi-Fi, so the tip dialog appears once per drop from
     * Wi-Fi instead of on every later event.
     */
    boolean networkAvailable = true;

    public static void start(Context context, String title, String url, int type) {
        Intent intent = new Intent(context, PRPlayerActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * presenter is created in initPlayer, so this must not run before it; the first argument is
     * passed as null.
     */
    final void requestPlayUrl(String urlId) {
        presenter.loadPlayUrl(null,
                urlId, new PRRequestCallback(this)
        );
    }

    final void playByType() {
        // Type 0 treats url as an id to resolve, and type 1 plays it directly through PRPlayTask;
        // any other value does nothing.
        switch (type) {
            case 0:
                requestPlayUrl(url);
                break;
            case 1:
                startPlayer();
                break;
        }
    }

    private void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        wifiReceiver = new NetworkChangedReceiver();
        // Registered in onCreate and unregistered in onDestroy; the pair must stay balanced.
        registerReceiver(wifiReceiver, filter);
    }

    private void showWifiTipDialog() {
        WifiTipDialog dialogFragment = new WifiTipDialog();
        dialogFragment.show(getFragmentManager(), "wifiTipDialog");
    }

    private void initPlayer() {
        VideoConfig.key = "YOUR_VIDEO_KEY";
        presenter = new VideoPresenter();
        // Static setting that selects the system media player backend for players created
        // afterwards in the whole process.
        PlayerFactory.setPlayManager(SystemPlayerManager.class);
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);
        videoPlayer.getFullscreenButton().setVisibility(View.GONE);
        orientationUtils = new OrientationUtils(this, videoPlayer);
        // Sensor-driven rotation is turned off.
        orientationUtils.setEnable(false);
        videoPlayer.setNeedShowWifiTip(false);
        videoPlayer.getFullscreenButton().setOnClickListener(new PRFullscreenListener(this));
        videoPlayer.setIsTouchWiget(true);
        videoPlayer.getBackButton().setOnClickListener(new PRBackListener(this));
    }

    private void startPlayer() {
        new PRPlayTask(this,context, AppConfig.getBasePath(), url);
    }

    @Override
    public void onBackPressed() {
        // In landscape the back press is spent on the fullscreen button and the activity stays open.
        if (orientationUtils.getScreenType() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            videoPlayer.getFullscreenButton().performClick();
            return;
        }
        // Clearing the callback first keeps player events from reaching this activity while it
        // closes.
        videoPlayer.setVideoAllCallBack(null);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_simple_player);
        videoPlayer = findViewById(R.id.video_player);
        retryView = findViewById(R.id.tv_retry);
        // initPlayer runs before the extras are read and before playByType, because it creates
        // presenter.
        initPlayer();
        context = this;
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        type = getIntent().getIntExtra("type", 0);
        registerWifiReceiver();
        // Example: on mobile data with the tip preference at its default of true, all three tests
        // fail and nothing plays until a WifiStateChangeEvent arrives.
        if (!ViewUtils.isConnected(this) || ViewUtils.isWifi(this) || !PrefsUtils.getBoolean(this, "pref_show_wifi_tip", true)) {
            playByType();
        }
        retryView.setOnClickListener(new PRRetryListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wifiReceiver);
        EventBus.getDefault().unregister(this);
        // Releases every GSY video, not only this one, after the receiver and EventBus
        // registrations made in onCreate are undone.
        GSYVideoManager.releaseAllVideos();
        if (orientationUtils != null)
            orientationUtils.releaseListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoPlayer.onVideoResume();
    }

    /**
     * ThreadMode.MAIN delivers on the UI thread, so the player and the dialog can be touched
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wifiChanged(WifiStateChangeEvent event) {
        if (event.getState() == 1) {
            if (shouldResume) {
                videoPlayer.getGSYVideoManager().start();
            } else {
                playByType();
            }
        } else if (event.getState() == 2) {
            finish();
        } else {
            if (ViewUtils.isWifi(this)) {
                networkAvailable = true;
                Logger.i("NetworkChangedReceiver", "__连接了");
            } else {
                Logger.i("NetworkChangedReceiver", "__断开了");
                // Shows the tip only on the first non-Wi-Fi event after Wi-Fi; networkAvailable is
                // then cleared until Wi-Fi returns.
                if (PrefsUtils.getBoolean(this, "pref_show_wifi_tip", true) && networkAvailable){
                    showWifiTipDialog();
                    if (shouldResume)
                        videoPlayer.getGSYVideoManager().pause();
                }
                networkAvailable = false;
            }
        }
    }
}
