/*
 * Tracks daily listening toward a punch and posts its delayed work to a main-looper Handler. The
 * constructor loads XyPunchData from FileCache and clears it when its lastTime is not today.
 * attachPlayer must then hook progress ticks, env keys from XyPunchClient, account changes,
 * network changes and the minute tick. Ticks and ENV_PLAY_TIME raise play time, and
 * refreshPunchInfo loads the activity and sets the threshold through ENV_THRESHOLD. Once play time
 * passes the threshold, startPunchIfReady sends the punch, and results reach the client through
 * ENV_PUNCH_STATE.
 */
package com.ximalaya.ting.kid.xmplayeradapter.xypunch;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.jaltalor.platform.http.bean.punch.PunchActivity;
import com.jaltalor.platform.utils.GsonHelper;
import com.tencent.mmkv.MMKV;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.baseutils.FileCache;
import com.ximalaya.ting.kid.baseutils.ToastUtils;
import com.ximalaya.ting.kid.baseutils.network.NetworkMonitor;
import com.ximalaya.ting.kid.baseutils.network.NetworkStatus;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.internal.XPlayerHandle;
import com.ximalaya.ting.kid.playerservice.listener.EnvListener;
import com.ximalaya.ting.kid.playerservice.listener.SizeListener;
import com.ximalaya.ting.kid.playerservice.model.Env;
import com.ximalaya.ting.kid.xmplayeradapter.R;
import app.presenter.PunchPresenter;

import java.util.Random;
import java.util.TimeZone;

/**
 * Counts play time, punches once it passes the threshold, retries with doubling delays, and resets
 * progress each local day. Progress is saved to FileCache and mirrored to MMKV for
 * XyPunchClient.
 */
public class XyPunchService {

    /**
     * Built on the main looper. Retries, delayed refreshes, day resets, account handling and punch
     * starts are all posted to it.
     */
    private Handler handler;
    private PunchPresenter punchRequester;
    private XyPunchData punchData;
    private PunchActivity.Punch currentPunch;
    /**
     * True while a punch request is outstanding. It blocks a second doPunch until onPunchSuccess2,
     * onPunchFailure2 or the day reset clears it.
     */
    private boolean punching;
    private AccountService accountService;
    private Context context;
    private MMKV store;
    private FileCache punchStorage;
    private XPlayerHandle playerHandle;
    private DayChangeReceiver dayChangeReceiver;
    /**
     * -1 means no day reset is queued; any other value is the random delay of the queued reset.
     */
    private long tickDelay = -1;
    /**
     * Doubled by onRetry. It returns to RETRY_DELAY on success, on resetPunchProgress, and when
     * the network comes back while a retry is pending.
     */
    private long retryDelay = XyPunchConstant.RETRY_DELAY;
    private int punchThreshold = XyPunchConstant.PUNCH_THRESHOLD;

    /**
     * Set when a failure queues retryPunch, and cleared when a punch starts or on release. The
     * network listener reads it to fire the retry early.
     */
    private boolean retryScheduled;

    private final Runnable retryPunch = this::onRetry;

    /**
     * Every step runs inside one try. If a step throws, the exception is printed and the fields
     * after that step stay unset.
     */
    public XyPunchService(Application application, ServiceLocator serviceLocator) {
        try {
            MMKV.initialize(application);
            store = MMKV.mmkvWithID(XyPunchConstant.MMKV_MMAP_ID, MMKV.MULTI_PROCESS_MODE);
            context = application;
            dayChangeReceiver = new DayChangeReceiver();
            punchRequester = new PunchPresenter();
            handler = new Handler(Looper.getMainLooper());
            accountService = serviceLocator.getAccountService();
            punchStorage = new FileCache(application, XyPunchConstant.DIR_DATA);
            Object tmpObj = punchStorage.read(XyPunchConstant.KEY_PUNCH_DATA);
            // Anything other than a stored XyPunchData, including nothing stored, starts a fresh
            // record with zero play time.
            if (tmpObj instanceof XyPunchData) {
                punchData = (XyPunchData) tmpObj;
                // Data from an earlier local day loses its play time and punched flag but keeps
                // its punchId.
                if (!isSameDay(((XyPunchData) tmpObj).getLastTime(), System.currentTimeMillis())) {
                    punchData.setLastTime(System.currentTimeMillis());
                    punchData.setPunched(false);
                    punchData.setPlayTime(0);
                }
            } else {
                punchData = new XyPunchData(System.currentTimeMillis(), 0, false);
            }
            store.putInt(XyPunchConstant.MMKV_KEY_PLAY_TIME, punchData.getPlayTime());

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private boolean isThresholdReached() {
        Logger2.log("XyPunchService", "isThresholdReached() called " + punchData.isPunched() + " , " + punchData.getPlayTime() + " , " + punchThreshold);
        // The comparison is strictly greater: with threshold 600, a play time of 600 is not enough
        // and 601 is. A null currentPunch or an already punched day also returns false.
        return !punchData.isPunched() && punchData.getPlayTime() > punchThreshold && currentPunch != null;
    }

    private void onJoinSuccess() {
        ToastUtils.showShortToast(context, "参加打卡活动成功");
        // Rejoining restarts today's progress from zero, then reloads the activity so currentPunch
        // matches the new join.
        resetPunchProgress();
        refreshPunchInfo();
    }

    private void onJoinFailure() {
        ToastUtils.showShortToast(context, "参加打卡活动失败");
    }

    private final NetworkMonitor.NetworkListener networkListener = new NetworkMonitor.NetworkListener() {

        private void refresh() {
            refreshPunchInfo();
        }

        @Override
        public void onNetworkChanged(NetworkStatus status) {
            if (status.isNone()) {
                return;
            }
            //网络变化后，重新获取打卡活动信息
            handler.postDelayed(() -> {
                refresh();
            }, 5 * 1000);


            // A pending retry fires at once with the delay reset. For example, a queued 60000 ms
            // wait becomes an immediate attempt, and doubling starts again from RETRY_DELAY.
            if (retryScheduled) {
                retryDelay = XyPunchConstant.RETRY_DELAY;
                handler.removeCallbacks(retryPunch);
                handler.post(retryPunch);
            }
        }
    };

    /**
     * Doubles the delay after every attempt, whether or not startPunchIfReady sent anything, so
     * retryDelay grows 15000, 30000, 60000 ms until something resets it.
     */
    private void onRetry() {
        this.startPunchIfReady();
        retryDelay *= 2;
    }

    /**
     * Clearing punching lets increasePlayTime start a punch again. Removing callbacks first keeps
     * at most one retry queued.
     */
    private void onPunchFailure2() {
        Logger2.log("XyPunchService", "onPunchFailure() called");
        punching = false;
        retryScheduled = true;
        handler.removeCallbacks(retryPunch);
        handler.postDelayed(retryPunch, retryDelay);
    }

    private void onPunchSuccess2(final boolean showPrompt) {
        Logger2.log("XyPunchService", "onPunchSuccess() called");
        retryDelay = XyPunchConstant.RETRY_DELAY;
        punching = false;
        punchData.setPunched(true);
        punchData.setLastTime(System.currentTimeMillis());
        // Raises play time to the threshold so the mirrored progress reads as full; for example,
        // 590 with threshold 600 becomes 600. Higher values are kept.
        if (punchData.getPlayTime() < punchThreshold) {
            punchData.setPlayTime(punchThreshold);
            store.putInt(XyPunchConstant.MMKV_KEY_PLAY_TIME, punchData.getPlayTime());
        }
        if (showPrompt) {
            // The string receives the threshold in minutes: 600 / 60 = 10.
            ToastUtils.showLongToast(context, context.getString(R.string.tips_punch_success, punchThreshold / 60));
        }
        // Persisted so a restart on the same day still loads punched as true.
        punchStorage.write(XyPunchConstant.KEY_PUNCH_DATA, punchData);
    }

    private final AccountChangeListener accountListener = new AccountChangeListener() {

        // Logging out zeroes progress and logging in reloads the activity. Either way a punch is
        // then tried, in case the threshold is already met.
        private void refreshAccountState() {
            if (!accountService.hasLogin()) {
                resetPunchProgress();
            } else {
                refreshPunchInfo();
            }
            startPunchIfReady();
        }

        @Override
        public void onAccountChanged() {
            handler.post(() -> {
                refreshAccountState();
            });
        }

        @Override
        public void onAccountStateChanged() {

        }
    };

    private final SizeListener progressListener = new SizeListener() {

        @Override
        public void onSizeChanged(int width, int height) {
            super.onSizeChanged(width, height);
            // Each progress callback counts as one unit of play time; width and height are not
            // used.
            increasePlayTime(1);
        }
    };

    private final EnvListener envListener = new EnvListener() {
        @Override
        public void onEnvChanged(String key, Env env) {
            super.onEnvChanged(key, env);
            Logger2.log("XyPunchService", "onEnvChanged() called with: key = [" + key + "], env = [" + env + "]");
            // A null key would make the String switch throw, so the method returns first.
            if (key == null) {
                return;
            }
            switch (key) {
                case XyPunchConstant.ENV_PLAY_TIME: {
                    consumePlayTimeEnv();
                    break;
                }
                case XyPunchConstant.ENV_THRESHOLD: {
                    setupPunchThreshold();
                    break;
                }
                case XyPunchConstant.ENV_PUNCH_AGAIN: {
                    punchAgain();
                    break;
                }
                case XyPunchConstant.ENV_PUNCH_START: {
                    refreshPunchInfo();
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void setupPunchThreshold() {
        try {
            // ENV_THRESHOLD holds minutes as text, so "15" gives 900. Any exception, such as
            // missing or non-numeric text, falls back to PUNCH_THRESHOLD, 600.
            punchThreshold = Integer.parseInt(playerHandle.getEnv().getStringProperty(XyPunchConstant.ENV_THRESHOLD)) * 60;
            Logger2.log("XyPunchService", "setupPunchThreshold() called mPunchThresholdTime " + punchThreshold);
        } catch (Exception exception) {
            punchThreshold = XyPunchConstant.PUNCH_THRESHOLD;
        }
    }

    private void registerTimeTickReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        context.registerReceiver(dayChangeReceiver, filter);
    }

    private long toEpochDay(long millis) {
        // Adds the default zone's offset at that instant, then divides, giving a local day number.
        // For example, 57600000 ms with a +28800000 offset gives 86400000, day 1, where UTC would
        // give day 0.
        return (millis + TimeZone.getDefault().getOffset(millis)) / XyPunchConstant.MILLISECONDS_PER_DAY;
    }

    private void startPunchIfReady() {
        if (!punching && isThresholdReached()) {
            handler.removeCallbacks(retryPunch);
            punching = true;
            retryScheduled = false;
            doPunch();
        }
    }

    private void consumePlayTimeEnv() {
        try {
            String playTimeString = (String) playerHandle.getEnv().getProperty(XyPunchConstant.ENV_PLAY_TIME);
            if (!TextUtils.isEmpty(playTimeString)) {
                int playTime = Integer.parseInt(playTimeString);
                Logger2.log("XyPunchService", "addPlayTime() called playTime " + playTime);
                increasePlayTime(playTime);
                // The key is removed only after a successful add. A non-numeric value throws
                // before this line, is printed, and stays in the env.
                playerHandle.removeEnv(XyPunchConstant.ENV_PLAY_TIME);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private class DayChangeReceiver extends BroadcastReceiver {
        private void resetAndRefresh() {
            punching = false;
            resetPunchProgress();
            refreshPunchInfo();
            // Reset last, after resetPunchProgress has moved lastTime to now, so the next tick
            // sees the same day and queues nothing.
            tickDelay = -1;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                long now = System.currentTimeMillis();
                // A tickDelay other than -1 means a reset is already queued, so ticks arriving
                // before it runs queue nothing more.
                if (tickDelay == -1 && !isSameDay(punchData.getLastTime(), now)) {
                    if (tickDelay == -1) {
                        // Random wait of 0 to 29999 ms before resetting and querying.
                        tickDelay = new Random().nextInt(30 * 1000);
                    }
                    handler.postDelayed(() -> resetAndRefresh(), tickDelay);
                }
            }
        }
    }

    private void punchAgain() {
        if (currentPunch == null) {
            return;
        }
        punchRequester.joinPunchActivity(currentPunch.getActivityId(), () -> onJoinSuccess(), () -> onJoinFailure());
    }

    private void doPunch() {
        Logger2.log("XyPunchService", "doPunch() called");
        if (currentPunch == null) {
            return;
        }

        punchRequester.punch(currentPunch.getActivityId(), new PunchPresenter.PunchCallback() {
            @Override
            public void onPunched(PunchActivity punchActivity) {
                Logger2.log("XyPunchService", "onComplete() called ");
                if (playerHandle != null) {
                    // The finished punch, with its prize, is published for XyPunchClient's dialog
                    // only when a player is attached. Progress is reset in either case.
                    currentPunch.setPrize(punchActivity.getData().getPrize());
                    currentPunch.setFinished(true);
                    // Serialized with GsonHelper.toJson so XyPunchClient can parse it with GsonHelper.fromJson.
                    playerHandle.putEnv(XyPunchConstant.ENV_PUNCH_STATE, GsonHelper.toJson(currentPunch));
                }
                resetPunchProgress();
            }

            @Override
            public void onPunchStatus(boolean showPrompt) {
                Logger2.log("XyPunchService", "onSuccess() called with: showTip = [" + showPrompt + "]");
                onPunchSuccess2(showPrompt);
            }

            @Override
            public void onFailure(String message) {
                Logger2.log("XyPunchService", "onFailure() called with: message = [" + message + "]");
                onPunchFailure2();
            }
        });
    }

    private void increasePlayTime(int playTime) {
        // Counting happens only when currentPunch exists, it is neither finished nor failed, and today is
        // not yet punched.
        final boolean isPunch = currentPunch != null && !currentPunch.isFinished() && !currentPunch.isFailed() && !punchData.isPunched();
        if (!isPunch) {
            Logger2.log("XyPunchService", "increasePlayTime() called with: isPunch = [" + isPunch + "]");
            return;
        }
        punchData.setPlayTime(punchData.getPlayTime() + playTime);
        //进度存储到MMKV
        store.putInt(XyPunchConstant.MMKV_KEY_PLAY_TIME, punchData.getPlayTime());
        // FileCache is written on bulk adds or on every 20th unit. For example, single ticks from
        // 39 to 40 write, but 40 to 41 do not, so a restart can reload up to 19 units fewer than
        // MMKV showed.
        if (playTime > 1 || punchData.getPlayTime() % 20 == 0) {
            //进度存储到CACHE
            punchStorage.write(XyPunchConstant.KEY_PUNCH_DATA, punchData);
        }
        Logger2.log("XyPunchService", "increasePlayTime() called with: playTime = [" + punchData.getPlayTime() + "]");

        // Checked here to avoid posting on every tick. startPunchIfReady checks again on the main
        // looper before sending.
        if (!punching && isThresholdReached()) {
            handler.post(() -> startPunchIfReady());
        }
    }

    private boolean isSameDay(final long timestamp, long nowTime) {
        // Both the time distance and the local day number must agree. For example, 23:59 and 00:01
        // the next day are two minutes apart but have different day numbers, so the result is
        // false.
        return Math.abs(timestamp - nowTime) < XyPunchConstant.MILLISECONDS_PER_DAY && toEpochDay(timestamp) == toEpochDay(nowTime);
    }

    /**
     * Replaces currentPunch from the query result and reconciles stored progress with it.
     * increasePlayTime and doPunch both depend on currentPunch.
     */
    public void refreshPunchInfo() {
        punchRequester.queryPunchActivity(new PunchPresenter.ActivityCallback() {
            @Override
            public void onActivityLoaded(PunchActivity punchActivity) {
                // With no activity, currentPunch is null, so counting and punching stop, and
                // progress is zeroed.
                if (punchActivity.getData() == null) {
                    currentPunch = null;
                    resetPunchProgress();
                    return;
                }
                currentPunch = punchActivity.getData();
                if (currentPunch.isFailed()) {
                    resetPunchProgress();
                    if (playerHandle == null) {
                        return;
                    }
                    // An activity already recorded under this punchId on the same day is not
                    // published again.
                    if (currentPunch.getActivityId() == punchData.getPunchId() && isSameDay(punchData.getLastTime(), System.currentTimeMillis())) {
                        Log.d("XyPunchService", "onPunchInfo() called with: is show");
                        return;
                    }
                    punchData.setShowTime(System.currentTimeMillis());
                    punchData.setPunchId(currentPunch.getActivityId());
                    punchStorage.write(XyPunchConstant.KEY_PUNCH_DATA, punchData);
                    // Publishing ENV_PUNCH_STATE makes XyPunchClient show the dialog. An invalid
                    // activity is recorded but not shown.
                    if (currentPunch.isValid()) {
                        playerHandle.putEnv(XyPunchConstant.ENV_PUNCH_STATE, GsonHelper.toJson(currentPunch));
                    }
                } else {
                    if (playerHandle != null) {
                        // The threshold comes back through the env listener and is applied by
                        // setupPunchThreshold.
                        playerHandle.putEnv(XyPunchConstant.ENV_THRESHOLD, String.valueOf(currentPunch.getDailyTime()));
                    }
                    // Already finished on the server: today is marked punched, which stops
                    // increasePlayTime from counting.
                    if (currentPunch.isFinished()) {
                        punchData.setPlayTime(0);
                        punchData.setPunched(true);
                        punchStorage.write(XyPunchConstant.KEY_PUNCH_DATA, punchData);
                    } else if (punchData.getPunchId() != currentPunch.getActivityId()) {
                        resetPunchProgress();
                        punchData.setPunchId(currentPunch.getActivityId());
                        punchStorage.write(XyPunchConstant.KEY_PUNCH_DATA, punchData);
                    } else {
                        punchData.setPunchId(currentPunch.getActivityId());
                        punchStorage.write(XyPunchConstant.KEY_PUNCH_DATA, punchData);
                    }
                }
            }

            @Override
            public void onFailure(String s) {
                // A failed query leaves no activity, so play time stops counting until a later
                // refresh succeeds.
                currentPunch = null;

            }
        });
    }

    public void release() {
        accountService.unregisterAccountListener(accountListener);
        punchRequester.release();
        handler.removeCallbacks(retryPunch);
        retryScheduled = false;
        // The receiver and network listener are registered only in attachPlayer, so without a
        // player there is nothing more to undo.
        if (playerHandle == null) {
            return;
        }
        playerHandle.release();
        context.unregisterReceiver(dayChangeReceiver);
        NetworkMonitor.getInstance(context).removeListener(networkListener);
    }

    /**
     * Zeroes today's play time, marks the day unpunched, stamps lastTime as now, persists to
     * FileCache and MMKV, and restarts the retry backoff.
     */
    public void resetPunchProgress() {
        //重置为0
        punchData.setPlayTime(0);
        //设置为未打卡
        punchData.setPunched(false);
        punchData.setLastTime(System.currentTimeMillis());
        punchStorage.write(XyPunchConstant.KEY_PUNCH_DATA, punchData);
        //进度存储到mmkv
        store.putInt(XyPunchConstant.MMKV_KEY_PLAY_TIME, 0);
        retryDelay = XyPunchConstant.RETRY_DELAY;
    }

    /**
     * Must be called after construction. It starts play-time counting, env handling, account and
     * network reactions and the day-change check, none of which are active before.
     */
    public void attachPlayer(XPlayerHandle playerHandle) {
        this.playerHandle = playerHandle;
        this.playerHandle.addProgressListener(progressListener);
        this.playerHandle.addEnvListener(envListener);
        accountService.registerAccountListener(accountListener);
        NetworkMonitor.getInstance(context).addListener(networkListener);
        registerTimeTickReceiver();
    }
}
