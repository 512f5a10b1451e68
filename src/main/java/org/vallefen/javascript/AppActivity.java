/*
 * Hosts the game engine's GL view in an Android activity and drives its startup. onCreate reads
 * settings from the launch intent and registers a receiver for script, loading, orientation and
 * exit broadcasts. It then posts the loading view and the hot update check to the main-thread
 * handler. The update listener feeds finishUpdate, which on x86 first fetches a library bundle
 * with the same updater; both paths end in start() and an optional loading hide. mHotUpdate,
 * mLoadingView and mHandler are shared by these steps and by posted runnables.
 */
package org.vallefen.javascript;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.xmccmanager.XMCCLoadingInterface;
import com.ximalaya.ting.android.xmccmanager.XMCCNetworkInterface;
import com.ximalaya.ting.android.xmccmanager.hotupdate.XMCCHotUpdate;
import com.ximalaya.ting.android.xmccmanager.hotupdate.XMInternalNetwork;
import com.ximalaya.ting.android.xmccmanager.utils.XMHelperUtils;

import java.io.File;

import org.vallefen.lib.Utils;
import org.vallefen.lib.VallefenActivity;
import org.vallefen.lib.VallefenGLSurfaceView;
import org.vallefen.lib.VallefenJavascriptJavaBridge;

public class AppActivity extends VallefenActivity {
    private static final String TAG = AppActivity.class.getSimpleName();

    /**
     * Created in commonInit on the main thread, so every runnable posted through it runs there; it
     * is null until onCreate.
     */
    private Handler mHandler;

    /**
     * loading view
     */
    private XMCCLoadingInterface mLoadingView = null;

    /**
     * 网络接口类名
     */
    private String mNetworkClassFullName = null;

    /**
     * loading界面实现类名
     */
    private String mLoadingClassFullName = null;

    /**
     * Cocos json config
     */
    private String mConfigJson = null;

    /**
     * device id
     */
    private String mDeviceId = null;

    /**
     * env
     */
    private int mEvn = 0;

    /**
     * 热更新管理器
     */
    private XMCCHotUpdate mHotUpdate;

    /**
     * 是否启动热更新
     */
    private boolean mHotUpdateEnable = true;

    /**
     * 是否自动隐藏loading
     */
    private boolean mAutoHideLoading = false;

    /**
     * bundle name
     */
    private String mBundleName;

    /**
     * 6 is the keep-current value checked in initOrientation; any other value goes straight to
     * setRequestedOrientation.
     */
    private int mDefaultOrientation = 6;


    /**
     * Registered in commonInit and unregistered in onDestroy. Any exception while handling a
     * broadcast is logged and dropped, so a bad extra does not throw out of onReceive.
     */
    private BroadcastReceiver cocosEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "receive event " + action);
            try {
                if (XMCCConstant.ACTION_EVAL_JS.equals(action)) {
                    String jsString = intent.getStringExtra(XMCCConstant.KEY_JS_STRING);
                    // Script evaluation is handed to runOnGLThread instead of running on the
                    // receiver's thread.
                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG, jsString);
                            VallefenJavascriptJavaBridge.evalString(jsString);
                        }
                    });
                } else if (XMCCConstant.ACTION_HIDE_LOADING.equals(action)) {
                    hideNativeLoading();
                } else if (XMCCConstant.ACTION_SET_ORIENTATION.equals(action)) {
                    // Defaults to 2, which setOrientation maps to sensor portrait.
                    int orientation = intent.getIntExtra(XMCCConstant.KEY_SCREEN_ORIENTATION, 2);
                    setOrientation(orientation);
                } else if (XMCCConstant.ACTION_EXIT.equals(action)) {
                    exit();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d(TAG, "deal event exception, " + ex.getMessage());
            }
        }
    };

    // 通用初始化
    private void commonInit() {
        // Must exist before showNativeLoading posts through it.
        mHandler = new Handler();

        // 注册回调receiver
        registerCocosReceiver();

        // 获取从external而来的参数
        Intent intent = getIntent();
        // Without an intent every field keeps its initializer, so the loading class name stays
        // null and no loading view is created.
        if (intent != null) {
            mNetworkClassFullName = intent.getStringExtra(XMCCConstant.KEY_CC_NETWORK_IMPL);
            mLoadingClassFullName = intent.getStringExtra(XMCCConstant.KEY_CC_LOADING_IMPL);
            mDeviceId = intent.getStringExtra(XMCCConstant.KEY_CC_DEVICE_ID);
            mEvn = intent.getIntExtra(XMCCConstant.KEY_CC_ENV, 0);
            mHotUpdateEnable = intent.getBooleanExtra(XMCCConstant.KEY_CC_HOTUPDATE_FLAG, true);
            mAutoHideLoading = intent.getBooleanExtra(XMCCConstant.KEY_CC_AUTO_HIDE_LOADING, false);
            mConfigJson = intent.getStringExtra(XMCCConstant.KEY_CC_CONFIG);
            mBundleName = intent.getStringExtra(XMCCConstant.KEY_CC_BUNDLE_NAME);
            mDefaultOrientation = intent.getIntExtra(XMCCConstant.KEY_CC_DEFAULT_ORIENTATION, 6);
        }

        // 设置默认屏幕方向
        initOrientation();

        // 显示loading界面
        showNativeLoading(true);
    }

    private void initOrientation() {
        // 6 表示保持当前屏幕方向
        if (mDefaultOrientation == 6) {
            return;
        }

        setRequestedOrientation(mDefaultOrientation);
    }

    // 注册cocos事件receiver
    private void registerCocosReceiver() {
        Log.d(TAG, "register cocos receiver");
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(XMCCConstant.ACTION_EVAL_JS);
            filter.addAction(XMCCConstant.ACTION_HIDE_LOADING);
            filter.addAction(XMCCConstant.ACTION_SET_ORIENTATION);
            filter.addAction(XMCCConstant.ACTION_EXIT);
            // 仅接收本应用发出的广播，避免外部应用注入js
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(cocosEventReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // On older releases, delivery requires a permission named after this package, so
                // only senders holding it reach the receiver.
                registerReceiver(cocosEventReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        } catch (Exception e) {
            // Failure only logs; the activity carries on without broadcast control.
            Log.e(TAG, "register cocos receiver fail");
            e.printStackTrace();
        }
    }

    private void showNativeLoading(final boolean needHotUpdate) {
        // Posting defers the work until onCreate has returned, instead of running it inline.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showNativeLoadingInner(needHotUpdate);
            }
        });
    }

    private void showNativeLoadingInner(boolean needHotUpdate) {
        try {
            // The named class must implement XMCCLoadingInterface, extend View and have a public
            // Context constructor. Any failure, including a null name, is logged and leaves the
            // view null.
            XMCCLoadingInterface loadingView = (XMCCLoadingInterface) Class.forName(mLoadingClassFullName)
                    .getConstructor(Context.class)
                    .newInstance(this);

            mFrameLayout.addView((View) loadingView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Assigned before checkUpdate, so setupHotUpdate hands this view to XMCCHotUpdate.
            mLoadingView = loadingView;
        } catch (Exception e) {
            e.printStackTrace();
            XMHelperUtils.writeLog(TAG, "addLoading fail: " + e.getMessage());
        }

        // The update check runs even if the loading view failed; the public no-argument
        // showNativeLoading passes false and only shows the view.
        if (needHotUpdate) {
            checkUpdate();
        }
    }

    /**
     * 检查热更新
     */
    private void checkUpdate() {
        try {
            // Disabled updates go straight to finishUpdate, which skips its resource check because
            // mHotUpdateEnable is false.
            if (!mHotUpdateEnable) {
                finishUpdate(99);
                return;
            }

            // 设置热更管理器
            setupHotUpdate();

            // 执行更新
            mHotUpdate.doUpdate();
        } catch (Exception e) {
            e.printStackTrace();
            XMHelperUtils.writeLog(TAG, "hotupdate fail with exception, " + e.getMessage());
            // Any exception, including a null mHotUpdate left by a failed setupHotUpdate, falls
            // back to finishUpdate(99).
            finishUpdate(99);
        }

    }

    /**
     * 热更处理完毕，拉起cocos
     */
    private void finishUpdate(int result) {
        // Result 0 always passes. A non-zero result with updates enabled stops startup when the
        // local resources are not valid, and the loading view stays up.
        if (mHotUpdateEnable
                && result != 0
                && !XMCCHotUpdate.isResourceValid(AppActivity.this)) {
            XMHelperUtils.writeLog(TAG, "js resource is missing");
            return;
        }

        // On x86 devices the library bundle is fetched before starting, reusing the current
        // updater.
        if (Utils.isX86()) {
            downloadLibrary();
        } else {
            // Cleared so that onDestroy has no updater left to cancel.
            mHotUpdate = null;
            start();
            doAutoHideLoading();
        }

    }

    private void doAutoHideLoading() {
        try {
            if (mAutoHideLoading) {
                hideNativeLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "doAutoHideLoading exception, " + e.getMessage());
        }
    }

    private void downloadLibrary() {
        try {
            // Null when updates were disabled. If setupHotUpdate also fails, the
            // NullPointerException below is caught and startup still goes through
            // finishDownloadLibrary(99).
            if (mHotUpdate == null) {
                setupHotUpdate();
            }

            // Repoints the updater at the library bundle and a destination under the app's files
            // directory, and replaces the hot update listener.
            mHotUpdate.setBundleName(XMCCConstant.CC_LIB_BUNDLE_NAME);
            String destDir = getFilesDir().getAbsolutePath() + File.separator + XMCCConstant.CC_LIB_DIR;
            mHotUpdate.setDestDirectory(destDir);
            mHotUpdate.setPackageName(XMCCConstant.CC_LIB_PACKAGE_NAME);
            mHotUpdate.setListener(new XMCCHotUpdate.HotUpdateListener() {
                @Override
                public void finish(int code) {
                    Log.d(TAG, "download so finish: " + code);
                    finishDownloadLibrary(code);
                }
            });
            // Forced on, so the library is fetched even when hot updates for the game bundle are
            // disabled.
            mHotUpdate.setHotUpdateEnable(true);
            mHotUpdate.doUpdate();
        } catch (Exception ex) {
            ex.printStackTrace();
            XMHelperUtils.writeLog(TAG, "download so fail with exception, " + ex.getMessage());
            finishDownloadLibrary(99);
        }
    }

    /**
     * 完成library下载
     */
    private void finishDownloadLibrary(int code) {
        mHotUpdate = null;
        // 不管成功失败，均拉起cocos
        start();
        doAutoHideLoading();
    }

    /**
     * 设置热更
     */
    private void setupHotUpdate() {
        try {
            // Falls back to XMInternalNetwork when the intent names no network class; the class
            // needs a public no-argument constructor.
            if (mNetworkClassFullName == null) {
                mNetworkClassFullName = XMInternalNetwork.class.getName();
            }

            XMCCNetworkInterface networkInterface = (XMCCNetworkInterface) Class.forName(mNetworkClassFullName).newInstance();
            // The listener routes every update result into finishUpdate.
            mHotUpdate = new XMCCHotUpdate(this, mBundleName, networkInterface, mLoadingView, new XMCCHotUpdate.HotUpdateListener() {
                @Override
                public void finish(int result) {
                    Log.d(TAG, "hot update finish: " + result);
                    finishUpdate(result);
                }
            });
            mHotUpdate.setDeviceId(mDeviceId);
            mHotUpdate.setEnv(mEvn);
            mHotUpdate.setHotUpdateEnable(mHotUpdateEnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public VallefenGLSurfaceView onCreateView() {
        VallefenGLSurfaceView glSurfaceView = new VallefenGLSurfaceView(this);
        // 8 bits per RGBA channel, a 16-bit depth buffer and an 8-bit stencil buffer; the
        // translucent surface format keeps the alpha channel.
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
        glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        return glSurfaceView;
    }


    public void setOrientation(int orientation) {
        // Only 2 selects portrait; every other value, including 6, selects landscape.
        if (orientation == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonInit();
        Log.d(TAG, "isTaskRoot = " + isTaskRoot());
    }

    @Override
    protected void onDestroy() {
        // Cancels an update or library download that finishUpdate or finishDownloadLibrary has not
        // yet cleared.
        if (mHotUpdate != null) {
            mHotUpdate.cancel();
            mHotUpdate = null;
        }
        if (cocosEventReceiver != null) {
            unregisterReceiver(cocosEventReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void start() {
        super.start();
    }

    public void hideNativeLoading() {
        try {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    hideNativeLoadingInner();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideNativeLoadingInner() {
        try {
            // With no loading view this does nothing. Otherwise it sets progress to full first,
            // then removes the view 500 ms later on the handler's thread.
            if (mLoadingView != null) {
                mLoadingView.setProgress(1.0f);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFrameLayout.removeView((View) mLoadingView);
                        mLoadingView = null;
                    }
                }, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getSceneConfig() {
        return mConfigJson;
    }

    public String getDefaultSearchPath() {
        // A relative path: bundle name demo gives cccache/demo, and a null bundle name gives
        // cccache/null.
        return XMCCConstant.CC_CACHE_DIR + File.separator + mBundleName;
    }

    public void exit() {
        finish();
    }

    public void showNativeLoading() {
        showNativeLoading(false);
    }

    public void showTips(final String tips) {
        // The outer check avoids posting when no view exists; the inner one covers the view being
        // removed between the post and the run.
        if (mLoadingView != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mLoadingView != null) {
                        mLoadingView.setTips(tips);
                    }
                }
            });
        }
    }
}
