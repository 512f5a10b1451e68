/*
 * Sets up the app's services at process start and then exposes them through getters and static
 * accessors. In every process except the leak analyzer's, onCreate configures shared parameters,
 * starts a database thread, runs a first batch of startup tasks through TaskDispatcher and waits
 * for it, then builds the executor, URL transformer and player context. Only the main process goes
 * on to wire up privacy, account, playback tracking and activity tracking; there, a GRANTED
 * privacy state launches a second task batch. The player layer also gets its data-source
 * transformer, HTTP client, logger and service locator from this object.
 */
package com.ximalaya.ting.kid;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.talreto.common.android.lib.util.LogUtil;
import com.jaltalor.platform.utils.AppContext;
import com.jaltalor.platform.utils.BaseParamsProvider;
import com.jaltalor.platform.utils.ChannelUtils;
import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.platform.utils.DeviceIdUtil;
import com.jaltalor.platform.utils.JaltalorLog;
import com.velvalix.frame.diandu.event.SdkEvent;
import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.android.baselibrary.BaseLibraryConfig;
import com.ximalaya.ting.android.pay.basepay.ThirdPayManager;
import com.ximalaya.ting.android.pay.wxpay.WxPayConfig;
import com.ximalaya.ting.android.routeservice.RouteServiceRegistry;
import com.ximalaya.ting.android.routeservice.service.pay.IThirdPayManager;
import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmutil.BaseDeviceUtil;
import com.ximalaya.ting.kid.baseutils.DeviceUtils;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.baseutils.ProcessUtils;
import com.ximalaya.ting.kid.baseutils.UrlTransformer;
import com.ximalaya.ting.kid.common.StoreViewModel;
import com.ximalaya.ting.kid.common.StoreViewModelHolder;
import com.ximalaya.ting.kid.data.DataStore;
import com.ximalaya.ting.kid.data.UserDataImpl;
import com.ximalaya.ting.kid.data.download.FollowTrackManager;
import com.ximalaya.ting.kid.data.web.AccountManager;
import com.ximalaya.ting.kid.data.web.internal.WebUrlProvider;
import com.ximalaya.ting.kid.data.web.internal.request.ResponseHandler;
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient;
import com.ximalaya.ting.kid.di.AppComponent;
import com.ximalaya.ting.kid.di.AppComponentImpl;
import com.ximalaya.ting.kid.di.ServiceModule;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.rx.DomainContext;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.fragmentui.ResourceWrapper;
import com.ximalaya.ting.kid.huawei.support.bloom.BloomHelper;
import com.ximalaya.ting.kid.listener.ConfigUrlResolverCallback;
import com.ximalaya.ting.kid.passport.PassportService;
import com.ximalaya.ting.kid.passport.impl.PassportServiceImpl;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.playerservice.context.DataSourceTransformer;
import com.ximalaya.ting.kid.playerservice.context.PlayerContext;
import com.ximalaya.ting.kid.playerservice.context.PlayerContextProvider;
import com.ximalaya.ting.kid.playerservice.context.PlayerLogger;
import com.ximalaya.ting.kid.playerservice.internal.player.PlayerManager;
import com.ximalaya.ting.kid.playing.PlayingRequestDispatcher;
import com.ximalaya.ting.kid.service.ConfigService;
import com.ximalaya.ting.kid.service.PrivacyService;
import com.ximalaya.ting.kid.service.download.DownloadCallbackAdapter;
import com.ximalaya.ting.kid.service.interceptor.UrlTransformerChain;
import com.ximalaya.ting.kid.service.pepbuy.PepBuyManager;
import com.ximalaya.ting.kid.service.play.PlayRecordTracker;
import com.ximalaya.ting.kid.service.play.PlayingInfo;
import com.ximalaya.ting.kid.service.play.PlayingInfoManager;
import com.ximalaya.ting.kid.service.play.PlayingMonitor;
import com.ximalaya.ting.kid.service.play.PlayingStatisticsService;
import com.ximalaya.ting.kid.service.scene.SceneController;
import com.ximalaya.ting.kid.service.startup.ApkUpdateTask;
import com.ximalaya.ting.kid.service.startup.FireworkTask;
import com.ximalaya.ting.kid.service.startup.AppUtilsInitTask;
import com.ximalaya.ting.kid.service.startup.UploadTask;
import com.ximalaya.ting.kid.service.startup.ServiceStartTask;
import com.ximalaya.ting.kid.service.startup.DushulangTask;
import com.ximalaya.ting.kid.service.startup.RecordInitTask;
import com.ximalaya.ting.kid.service.startup.DeviceActivateTask;
import com.ximalaya.ting.kid.service.startup.NetworkInitTask;
import com.ximalaya.ting.kid.service.startup.UmengFullInitTask;
import com.ximalaya.ting.kid.service.startup.ConfigInitTask;
import com.ximalaya.ting.kid.service.startup.PepLearnInitTask;
import com.ximalaya.ting.kid.service.startup.DeviceLevelTask;
import com.ximalaya.ting.kid.service.startup.PassportInitTask;
import com.ximalaya.ting.kid.service.startup.NetworkMonitorTask;
import com.ximalaya.ting.kid.service.startup.X5WebTask;
import com.ximalaya.ting.kid.service.startup.UmengInitTask;
import com.ximalaya.ting.kid.service.startup.NotifyPushTask;
import com.ximalaya.ting.kid.service.startup.CrashInitTask;
import com.ximalaya.ting.kid.service.startup.WebInitTask;
import com.ximalaya.ting.kid.service.startup.VisionTalkInitTask;
import com.ximalaya.ting.kid.service.startup.Punch300InitTask;
import com.ximalaya.ting.kid.service.startup.TraceTask;
import com.ximalaya.ting.kid.service.startup.AnalyticsInitTask;
import com.ximalaya.ting.kid.service.startup.HuaweiInitTask;
import com.ximalaya.ting.kid.service.startup.OrtTask;
import com.ximalaya.ting.kid.service.startup.DictConfigTask;
import com.ximalaya.ting.kid.service.startup.DataServiceInitTask;
import com.ximalaya.ting.kid.service.startup.JsSdkTask;
import com.ximalaya.ting.kid.service.startup.PlayerInitTask;
import com.ximalaya.ting.kid.service.startup.EncryptTask;
import com.ximalaya.ting.kid.service.startup.MiPayCallbackTask;
import com.ximalaya.ting.kid.service.startup.UserSessionTask;
import com.ximalaya.ting.kid.service.startup.TimeFlowTask;
import com.ximalaya.ting.kid.service.startup.QrScanTask;
import com.ximalaya.ting.kid.service.startup.ServiceCenterTask;
import com.ximalaya.ting.kid.service.upload.FollowTrackUploader;
import com.ximalaya.ting.kid.system.test.TestModeConfig;
import com.ximalaya.ting.kid.util.ActivityStack;
import com.ximalaya.ting.kid.util.AppNavigator;
import com.ximalaya.ting.kid.util.MyDeviceIdProvider;
import com.ximalaya.ting.kid.util.WindowUtils;
import com.ximalaya.ting.kid.util.taskdispatcher.LaunchTimer;
import com.ximalaya.ting.kid.util.taskdispatcher.TaskDispatcher;
import com.ximalaya.ting.kid.xmplayeradapter.PlayerAdapterContext;
import com.ximalaya.ting.kid.xmplayeradapter.PlayerAdapterContextProvider;
import com.miroria.wear.xiaoyaos.nlu.XYSdkHelper;
import com.galnevex.peplearn.bean.PepAccountEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import memory.leak.watch.LeakWatchInstaller;
import memory.leak.watch.LeakWatcher;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements both player provider interfaces, so the PlayerAdapterContext built in onCreate can
 * take its dependencies from this instance.
 */
public class TingApplication extends Application
        implements PlayerContextProvider, PlayerAdapterContextProvider {

    /**
     * Only ApplicationObserver writes this, and that observer is registered only in the main
     * process, so other processes always read false.
     */
    private static boolean inForeground = false;
    /**
     * Set as the first step of onCreate and null before that; the static getters here dereference
     * it.
     */
    private static TingApplication instance;
    private DataStore dataStore;
    /**
     * Started in onCreate and also handed to UserDataImpl through a static field; getDbLooper
     * returns its looper.
     */
    private HandlerThread dbHandlerThread;
    private PlayingInfoManager playingInfoManager;
    private LeakWatcher memoryWatcher;
    private SceneController sceneManager;
    /**
     * Created only after the first task batch has been awaited.
     */
    private ExecutorService executor;
    private AppComponent appComponent;
    /**
     * onCreate leaves this false; only resetInitialized and ensureInitialized change it.
     */
    private boolean initialized;
    /**
     * Incremented on each activity start and decremented on each stop, so it holds the number of
     * started activities in this process.
     */
    private int activityStartCount;
    /**
     * The live MainActivity, subclasses included, or null once it has been destroyed.
     */
    private BaseActivity currentMainActivity;
    /**
     * Set by every account state change and cleared by the page that refetches the state.
     */
    private volatile boolean accountStateDirty = false;
    /**
     * The MainActivity, or else the latest BaseActivity created while no MainActivity existed. It
     * is not cleared on destroy.
     */
    private BaseActivity currentBaseActivity;
    private PlayerLogger playerLogger;

    public static TingApplication getInstance() {
        return instance;
    }

    public static Application getAppContext() {
        return getInstance().asApplication();
    }

    /**
     * DomainContext gets this as a method reference, so it reads the executor field at each call
     * rather than once at init.
     */
    private Executor getIoExecutor() {
        return executor;
    }

    private void onPrivacyGranted(PrivacyService.PrivacyGrantStateListener.PrivacyGrantState state) {
        // Every state other than GRANTED is ignored.
        if (state != PrivacyService.PrivacyGrantStateListener.PrivacyGrantState.GRANTED) {
            return;
        }

        // Second startup batch. As in onCreate it is started and then awaited, so
        // DownloadCallbackAdapter.init runs only after await returns.
        TaskDispatcher taskDispatcher = new TaskDispatcher(asApplication());
        taskDispatcher.addTask(new UmengFullInitTask());
        taskDispatcher.addTask(new CrashInitTask());
        taskDispatcher.addTask(new NotifyPushTask());
        taskDispatcher.addTask(new PassportInitTask());
        taskDispatcher.addTask(new DeviceActivateTask());
        taskDispatcher.addTask(new DictConfigTask());
        taskDispatcher.addTask(new TraceTask());
        taskDispatcher.addTask(new FireworkTask());
        taskDispatcher.addTask(new X5WebTask());
        taskDispatcher.addTask(new JsSdkTask());
        taskDispatcher.addTask(new UploadTask());
        taskDispatcher.addTask(new QrScanTask());
        taskDispatcher.addTask(new MiPayCallbackTask());
        taskDispatcher.addTask(new PepLearnInitTask());
        taskDispatcher.addTask(new DushulangTask());
        taskDispatcher.addTask(new HuaweiInitTask());
        taskDispatcher.addTask(new VisionTalkInitTask());

        taskDispatcher.start();
        taskDispatcher.await();

        DownloadCallbackAdapter.init();
    }

    private void registerAppLifecycleObserver() {
        // ProcessLifecycleOwner sends ON_START when the first activity of the process starts and
        // ON_STOP after the last one stops. These events drive inForeground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ApplicationObserver());
    }

    private void initOptionalSdks() {
        ConfigService configService = getConfigService();
        // Both guards must pass: the mode time must be valid and this must be the main process.
        // Otherwise navigation setup and density adjustment stay off.
        if (!configService.isModeTimeValid()) {
            return;
        }
        if (!ProcessUtils.isMainProcess(getAppContext())) {
            return;
        }
        AppNavigator.init();
        DensityUtils.setEnabled(true);
    }

    private void registerActivityCallbacks() {
        asApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Applied at create and again on each resume, so the transparent status bar is
                // reapplied whenever the activity returns to the front.
                WindowUtils.setStatusBarTransparent(activity);
                // The cast requires MainActivity to be a BaseActivity. While it lives, both
                // current-activity fields point at it.
                if (activity instanceof MainActivity) {
                    currentMainActivity = (BaseActivity) activity;
                    currentBaseActivity = currentMainActivity;
                }
                // A plain BaseActivity becomes current only when no MainActivity is alive, so
                // pages opened over the main screen never replace it.
                if (activity instanceof BaseActivity && currentMainActivity == null) {
                    currentBaseActivity = (BaseActivity) activity;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityStartCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                WindowUtils.setStatusBarTransparent(activity);

            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Applies only when kill-on-exit is enabled and the app has gone to the
                // background. Analytics is told of the kill first, then the player process is
                // killed, and this process last, because killing it ends this code.
                if (com.ximalaya.ting.kid.baseutils.DeviceUtils.isKillOnExitEnabled()) {
                    if (ProcessUtils.isAppInBackground(activity)) {
                        Log.w("TingTag", "isAppToBackground app.");
                        MobclickAgent.onKillProcess(asApplication());
                        ProcessUtils.killProcess(ProcessUtils.getPlayerProcessPid(asApplication()));
                        ProcessUtils.killProcess(android.os.Process.myPid());
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityStartCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // currentBaseActivity keeps its reference, so getCurrentActivity falls back to it
                // once the main screen is gone.
                if (activity == currentMainActivity) {
                    currentMainActivity = null;
                }
            }
        });
    }

    private void refreshResourceMetrics() {
        // Goes through getAppContext, so instance must already be set. Running on every
        // configuration change keeps ResourceWrapper's adjusted metrics in step with the new
        // resources.
        Context context = getAppContext().getBaseContext();
        ResourceWrapper.init(context);
        ResourceWrapper.applyAdjustedMetrics(context.getResources().getDisplayMetrics());
    }

    private void bypassHiddenApiRestrictions() {
        // The reflective steps run only on API 28 (P) and later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }

        try {
            // Makes PackageParser$Package's one-String constructor accessible. Any failure is
            // printed and startup goes on.
            Class<?> cls = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> declaredConstructor = cls.getDeclaredConstructor(new Class[]{String.class});
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Gets the current ActivityThread through its static currentActivityThread method and
            // sets its mHiddenApiWarningShown field to true. Failures are printed and do not stop
            // startup.
            Class<?> cls = Class.forName("android.app.ActivityThread");
            final Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isDebugEnvironment() {
        return isDebugBuild();
    }

    public boolean isDebugBuild() {
        // Tests whether the lowercased channel literal, the same one passed to
        // BaseParamsProvider.init, contains "dev".
        return "hdQQyyb".toLowerCase().contains("dev");
    }

    public void resetInitialized() {
        initialized = false;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void ensureInitialized() {
        initialized = true;
    }

    public boolean isAccountStateDirty() {
        return accountStateDirty;
    }

    public void clearAccountStateDirty() {
        accountStateDirty = false;
    }

    /**
     * True while the current MainActivity has not yet recorded its update check, which loading
     * the last playing item waits on.
     */
    public boolean shouldLaunchMain() {
        // Also false while no MainActivity is alive, because instanceof fails on null.
        return currentMainActivity instanceof MainActivity && !((MainActivity) currentMainActivity).isUpdateChecked();
    }

    public static boolean isInForeground() {
        return inForeground;
    }

    public static Looper getDbLooper() {
        // Null only before onCreate has set instance. After that it depends on dbHandlerThread
        // having been started in onCreate.
        return getInstance() != null ? getInstance().dbHandlerThread.getLooper() : null;
    }

    public static Looper getWorkLooper() {
        // The player context's work thread; null before onCreate has created the context.
        return getInstance() != null && getInstance().playerContext != null ? getInstance().playerContext.getWorkLooper() : null;
    }

    public DataStore getDataStore() {
        return dataStore;
    }

    public Executor getExecutor() {
        return executor;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The launch timer starts before MultiDex.install and is ended only near the end of the
        // main-process branch of onCreate. MultiDex is installed here because attachBaseContext
        // runs before onCreate, so classes in secondary dex files can load before any startup code
        // uses them.
        LaunchTimer.INSTANCE.start();
        MultiDex.install(base);
    }

    public WebServiceClient getHttpComponent() {
        return WebServiceClient.getInstance();
    }

    /**
     * Built in onCreate only after the executor and dataSourceTransformer exist; getWorkLooper
     * depends on it.
     */
    private PlayerContext playerContext;

    @Override
    public PlayerContext getPlayerContext() {
        return playerContext;
    }

    public PlayingInfoManager getPlayingInfoManager() {
        return playingInfoManager;
    }

    public PlayingMonitor getPlayingMonitor() {
        return playingMonitor;
    }

    /**
     * Created and started only in the main process, so it is null elsewhere.
     */
    private PlayingMonitor playingMonitor;

    public LeakWatcher getMemoryWatcher() {
        return memoryWatcher;
    }

    public SceneController getSceneManager() {
        return sceneManager;
    }

    public ServiceLocator getServiceManager() {
        return ServiceLocator.getInstance();
    }

    /**
     * The chain that dataSourceTransformer passes each URL through.
     */
    private UrlTransformer urlTransformer;

    private DataSourceTransformer dataSourceTransformer;

    public BaseActivity getCurrentActivity() {
        return currentMainActivity != null ? currentMainActivity : currentBaseActivity;
    }

    public PassportService getPassportService() {
        // Null until PassportInitTask has created the service.
        return PassportServiceImpl.Factory.getInstance();
    }

    /**
     * Created lazily by getSdkEventHandler. Both EventBus handlers do nothing until that getter
     * has been called once.
     */
    private PepBuyManager sdkEventHandler;

    public PepBuyManager getSdkEventHandler() {
        if (sdkEventHandler == null) {
            sdkEventHandler = new PepBuyManager();
        }
        return sdkEventHandler;
    }

    /**
     * Main process only. It starts bound to the selected child's user data service and is rebound
     * on each account change.
     */
    private PlayRecordTracker playerController;

    public PlayRecordTracker getPlayerController() {
        return playerController;
    }

    public PlayerHelper getPlayerHelper() {
        return PlayerHelper.getInstance();
    }

    public PlayingInfo getPlayingInfoRepository() {
        // playingInfoManager exists only after onCreate has run in the main process.
        return playingInfoManager.getPlayingInfo();
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void handleSdkEvent(PepAccountEvent event) {
        if (sdkEventHandler == null) {
            return;
        }
        // The account id is sent as a string, with 0 when there is no account. Account 1024 loads
        // grades for "1024"; no account loads "0".
        Account account = ServiceLocator.getInstance().getAccountService().getCurrentAccount();
        long childId = account == null ? 0L : account.getId();
        sdkEventHandler.loadGrades(String.valueOf(childId));
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void handleSdkEvent(SdkEvent event) {
        if (sdkEventHandler == null) {
            return;
        }
        // Forwards purchase events to the handler along with the application context.
        sdkEventHandler.handleBuyEvent(asApplication(), event);
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    public Application asApplication() {
        return this;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("ScreenTAG", "App onConfigurationChanged() " + newConfig);
        super.onConfigurationChanged(newConfig);
        // super runs first, so the metrics are re-read from the updated base-context resources.
        refreshResourceMetrics();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that getAppContext and later steps can use it. The leak
        // analyzer's process returns just below, leaving every other field null.
        instance = this;

        if (LeakWatchInstaller.isInAnalyzerProcess(asApplication())) {
            return;
        }

        if (ProcessUtils.isMainProcess(asApplication())) {
            new TimeFlowTask().start();
        }

        ConfigService configService = ConfigService.getInstance();
        // Initialised before the task batches and before PrivacyService.init, which is given this
        // same singleton.
        configService.init(asApplication());

        // The test environment is applied before isModeSwitchable is read.
        TestModeConfig.getInstance().applyEnv();

        if (TestModeConfig.getInstance().isModeSwitchable()) {
            Logger2.enable();
        }

        StoreViewModelHolder.INSTANCE.setStoreViewModel(new StoreViewModel(getAppContext()));

        // Both channel filters are added before BaseParamsProvider.init. The channel it settles on
        // is then copied into BaseDeviceUtil and DeviceUtils.
        BaseParamsProvider.addChannelFilter((context, currentChannel, publishChannels) -> BloomHelper.INSTANCE
                .filterBloomChannels(currentChannel, publishChannels));

        BaseParamsProvider.addChannelFilter(ChannelUtils::filterChannels);

        BaseParamsProvider.init(
                "hdQQyyb", "YOUR_APP_KEY", "YOUR_APP_SECRET", "YOUR_PACK_ID",
                "3.16.5", 31650, asApplication());

        ActivityStack.getInstance().registerLifecycle(asApplication());

        AppContext.init(asApplication());

        JaltalorLog.setDebugEnabled(false);
        JaltalorLog.externalLoggerEnabled = false;
        BaseDeviceUtil.setChannelInApk(BaseParamsProvider.getChannel());

        DeviceUtils.setChannel(BaseParamsProvider.getChannel());

        DeviceIdUtil.setCustomDeviceId(null);
        DeviceIdUtil.setDeviceIdProvider(MyDeviceIdProvider.class);

        WxPayConfig.appId = "YOUR_WECHAT_APP_ID";
        BaseLibraryConfig.wxAppId = "YOUR_WECHAT_APP_ID";

        refreshResourceMetrics();

        // Started before the first task batch and published through UserDataImpl's static field
        // and getDbLooper.
        dbHandlerThread = new HandlerThread("dbHandlerThread");
        dbHandlerThread.start();
        UserDataImpl.dbHandlerThread = dbHandlerThread;

        // Errors without a subscriber are swallowed
        RxJavaPlugins.setErrorHandler(throwable -> {
        });


        // Player logs go to XmLogger tagged as the player log type. Any Throwable from logging is
        // printed and dropped, so write never throws to its caller.
        playerLogger = new PlayerLogger() {
            @Override
            protected void write(String level, String msg) {
                try {
                    XmLogger.log(XmLogger.Builder.buildLog("TingKid", "TingKid")
                            .put("method", "type")
                            .put("logType", "player")
                            .put("msg", msg));

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };

        // First startup batch, run in every process that gets this far. dataStore, executor,
        // DomainContext and playerContext are built only after await returns.
        TaskDispatcher taskDispatcher = new TaskDispatcher(asApplication());
        taskDispatcher.addTask(new ConfigInitTask());
        taskDispatcher.addTask(new WebInitTask());
        taskDispatcher.addTask(new EncryptTask());
        taskDispatcher.addTask(new NetworkMonitorTask());
        taskDispatcher.addTask(new NetworkInitTask());
        taskDispatcher.addTask(new DataServiceInitTask());
        taskDispatcher.addTask(new AnalyticsInitTask());
        taskDispatcher.addTask(new AppUtilsInitTask());
        taskDispatcher.addTask(new UmengInitTask());
        taskDispatcher.addTask(new PlayerInitTask());
        taskDispatcher.addTask(new ServiceStartTask());
        taskDispatcher.addTask(new ServiceCenterTask());
        taskDispatcher.addTask(new UserSessionTask());
        taskDispatcher.addTask(new DeviceLevelTask());
        taskDispatcher.addTask(new RecordInitTask());
        taskDispatcher.addTask(new OrtTask());
        taskDispatcher.addTask(new Punch300InitTask());
        taskDispatcher.addTask(new ApkUpdateTask());

        taskDispatcher.start();
        taskDispatcher.await();

        dataStore = new DataStore(asApplication());

        urlTransformer = new UrlTransformerChain();

        // Five fixed threads, shared by DomainContext through getIoExecutor, by PlayerManager's
        // static sharedExecutor and by SceneController.
        executor = Executors.newFixedThreadPool(5);

        DomainContext.Companion.init(
                ServiceLocator.getInstance(),
                this::getIoExecutor,
                () -> AndroidSchedulers.mainThread()
        );

        PlayerManager.sharedExecutor = executor;
        // Reads urlTransformer at each call and returns whatever the chain produces for the URL.
        dataSourceTransformer = new DataSourceTransformer() {
            @Override
            public String transform(String url) {
                return urlTransformer.transform(url);
            }
        };
        // getInstance() is this object here, since instance was set at the top of onCreate.
        playerContext = new PlayerAdapterContext(asApplication(), getInstance());

        // Everything in this branch runs only in the main process. In other processes
        // appComponent, playerController, playingInfoManager, playingMonitor and sceneManager stay
        // null.
        if (ProcessUtils.isMainProcess(this)) {
            // Privacy is initialised with the account service, and then onPrivacyGranted is
            // registered to start the second task batch on GRANTED.
            PrivacyService.INSTANCE.init(asApplication(), ConfigService.getInstance(), ServiceLocator.getInstance().getAccountService());
            // 监听隐私类型
            PrivacyService.INSTANCE.addListener(this::onPrivacyGranted);

            if (TestModeConfig.getInstance().isNewUserMarked()) {
                ResponseHandler.initUserActiveDate();
            }

            PlayingStatisticsService.getInstance().init();

            // Registering lets both handleSdkEvent methods receive events on the main thread;
            // onTerminate unregisters.
            EventBus.getDefault().register(this);
            AppComponentImpl.Builder appComponentBuilder = AppComponentImpl.newBuilder();
            appComponentBuilder.serviceModule(new ServiceModule());
            appComponent = appComponentBuilder.build();

            PlayerHelper playerHelper = getPlayerHelper();
            playerController = new PlayRecordTracker(playerHelper);
            // Bound to the user data of the child currently selected in AccountManager. The
            // account listener below rebinds it.
            playerController.setUserDataService(
                    ServiceLocator.getInstance()
                            .getAccountService()
                            .getUserDataService(AccountManager.getInstance().getSelectedChild())
            );
            playerController.register();

            playingInfoManager = new PlayingInfoManager(this);
            // The monitor reads from the manager created just above and starts at once.
            playingMonitor = new PlayingMonitor(this, playingInfoManager);
            playingMonitor.start();
            sceneManager = new SceneController(this, executor);
            sceneManager.unregisterHandleListener();

            AccountManager.getInstance().addAccountListener(new AccountChangeListener() {

                @Override
                public void onLoginChanged(boolean isLogin) {
                    // On login, the account data is rebound first. XYSdkHelper is then told of
                    // login or logout according to the account service's current hasLogin, not the
                    // isLogin argument.
                    if (isLogin) {
                        onAccountChanged();
                    }
                    if (ServiceLocator.getInstance().getAccountService().hasLogin()) {
                        XYSdkHelper.getInstance().onLogin(getAppContext());
                    } else {
                        XYSdkHelper.getInstance().onLogout();
                    }
                }

                @Override
                public void onAccountChanged() {
                    if (playerController == null) {
                        return;
                    }
                    // Rebinds the tracker to the selected child's user data and gives
                    // FollowTrackUploader a new FollowTrackManager for the current account and
                    // child.
                    AccountService service = ServiceLocator.getInstance().getAccountService();
                    playerController.setUserDataService(
                            service.getUserDataService(service.getSelectedChild()));
                    Account account = service.getCurrentAccount();
                    FollowTrackUploader.getInstance().attachDb(new FollowTrackManager(asApplication(), account, service.getSelectedChild()));
                }

                @Override
                public void onAccountStateChanged() {
                    accountStateDirty = true;
                }
            });


            // Activity tracking is registered only in the main process, so getCurrentActivity
            // returns null in other processes.
            registerActivityCallbacks();
            // Maps the IThirdPayManager route interface to the ThirdPayManager implementation.
            RouteServiceRegistry.getInstance().registerService(IThirdPayManager.class, ThirdPayManager.class);


            // memoryWatcher stays null unless leak detection is switched on in test mode.
            if (TestModeConfig.getInstance().isMemoryLeakDetectionOn()) {
                memoryWatcher = LeakWatchInstaller.install(asApplication());
            }

            WebUrlProvider.getInstance().setUrlResolverCallback(new ConfigUrlResolverCallback());

            // Ends the launch timer started in attachBaseContext; other processes never end it.
            LaunchTimer.INSTANCE.end("TingApplication finish");
            PlayingRequestDispatcher.INSTANCE.register(asApplication());

        } else {
            // Other processes only set up privacy. Once consent is granted and push is not
            // disabled, they run NotifyPushTask directly on this thread.
            PrivacyService.INSTANCE.init(asApplication(), ConfigService.getInstance(), ServiceLocator.getInstance().getAccountService());
            if (PrivacyService.INSTANCE.isGranted()) {
                if (DeviceUtils.isPushDisabled()) {
                    // This return also skips the hidden-API and optional-SDK steps below for this
                    // process.
                    return;
                }
                new NotifyPushTask().run();
            }
        }

        // Reached by the main process and by any other process that did not return above.
        bypassHiddenApiRestrictions();
        initOptionalSdks();

        // 监听应用是否处于前台
        if (ProcessUtils.isMainProcess(this)) {
            registerAppLifecycleObserver();
        }
    }

    @Override
    public void onTerminate() {
        // Unregisters from EventBus and clears the ServiceLocator callbacks before the framework
        // teardown.
        EventBus.getDefault().unregister(this);
        ServiceLocator.getInstance().clearCallbacks();
        super.onTerminate();
    }

    /**
     * A static nested class, so it holds no reference to the application; its only state is the
     * shared static inForeground.
     */
    private static class ApplicationObserver implements LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        private void onAppForeground() {
            inForeground = true;
            LogUtil.INSTANCE.debug("ApplicationObserver", "app moved to foreground");
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        private void onAppBackground() {
            inForeground = false;
            LogUtil.INSTANCE.debug("ApplicationObserver", "app moved to background");

        }

    }

    public ConfigService getConfigService() {
        return ConfigService.getInstance();
    }

    @Override
    public DataSourceTransformer provideDataSourceTransformer() {
        // Null until onCreate builds it.
        return dataSourceTransformer;
    }

    @Override
    public OkHttpClient provideOkHttpClient() {
        // Comes from the WebServiceClient singleton, so the player uses the same HTTP client as
        // the rest of the app.
        return getHttpComponent().getHttpClient();
    }

    @Override
    public PlayerLogger providePlayerLogger() {
        return playerLogger;
    }

    @Override
    public ServiceLocator provideServiceManager() {
        return getServiceManager();
    }
}
