/*
 * Runs a background service that checks on a 30-second timer whether a recommendation notification
 * is due, and posts one if so. The schedule string from shared preferences is parsed into sorted
 * delay hours and times of day. checkTask combines these with the app-open and last-send times
 * kept by NotifyRecord to find a send slot. sendNotification then fetches candidate messages,
 * picks one not used before, records it and hands it to NotificationFactory. When the service is
 * created it also sets an exact alarm one hour ahead that starts it again.
 */
package com.ximalaya.ting.kid.service.notify;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.util.Pair;

import com.jaltalor.platform.http.bean.popmsg.PopMsgResult;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.platform.utils.JaltalorLog;
import com.jaltalor.platform.utils.GsonHelper;
import com.jaltalor.rxcore.common.CommonObserver;
import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.AccountService;
import app.service.ServiceFactory;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * 定时触发APP的通知推荐.
 */
public class NotifyService extends Service {

    public static final String TAG = "NotifyService";
    /**
     * This is the shared-preferences key of the schedule string; startNotifyService refuses to
     * start while it is blank, and updateConfig parses it.
     */
    public static final String KEY_SCHEDULE_CONFIG = "dict_app_notice_trigger_setting";

    private AlarmManager alarmManager;
    private ScheduleConfig scheduleConfig;
    private NotifyRecord notifyRecord;
    private Timer timer;
    /**
     * Runs on the Timer thread, while updateConfig may replace scheduleConfig from the main
     * thread.
     */
    private final TimerTask checkTask = new TimerTask() {
        @Override
        public void run() {
            if (scheduleConfig != null && !scheduleConfig.isEmpty()) {

                // Skips for an hour after each send; after an app open the send time is -1, so
                // this check never blocks then.
                if (notifyRecord.getLastNotifySendTime() + TimeUnit.MINUTES.toMillis(60) > System.currentTimeMillis()) {
                    //发送过了
                    JaltalorLog.verbose(TAG, "checkNotifyTask getLastNotifySendTime invalid ");
                    return;
                }
                //计算APP打开时间 距离 上一次发送时间 过了几小时
                int hour = (int) ((notifyRecord.getLastNotifySendTime() - notifyRecord.getAppLastOpenTime())
                        / TimeUnit.HOURS.toMillis(1));
                int mDelay = findNextDelay(scheduleConfig.hours, hour);
                if (mDelay < 0) {
                    //没有找到合适的发送时间
                    JaltalorLog.verbose(TAG, "checkNotifyTask invalid ", hour, mDelay);
                    return;
                }
                //应该发送消息的时间
                long mTriggerTime = Math.max(notifyRecord.getAppLastOpenTime() + TimeUnit.HOURS.toMillis(mDelay), System.currentTimeMillis());
                long timeout = nextScheduledTime(mTriggerTime, scheduleConfig.minutes, 60);
                // Sends only when now lies within 60 minutes after the chosen slot. The timer
                // fires every 30 seconds, so a slot gets many checks; the one-hour guard and the
                // sending flag stop repeats.
                long delta = System.currentTimeMillis() - timeout;
                JaltalorLog.verbose(TAG, "checkNotifyTask", mDelay, timeout, delta, hour);
                if (delta >= 0 && delta < TimeUnit.MINUTES.toMillis(60)) {
                    sendNotification(mDelay);
                }
            }
        }
    };

    /**
     * Returns the slot for triggerTime: it takes the first sorted minute-of-day entry that is at
     * most tolerance minutes before triggerTime, or else the first slot of the next day. With
     * slots 510 (08:30) and 1200 (20:00) and tolerance 60, a trigger at 09:10 (550 <= 570) gives
     * today 08:30. A trigger at 21:30 (1290 > 1260) rolls to 08:30 tomorrow.
     */
    private long nextScheduledTime(long triggerTime, int[] schedules, int tolerance) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(triggerTime);
        // Calendar fields 11 and 12 are HOUR_OF_DAY and MINUTE, so this is the number of minutes
        // since midnight.
        int future = calendar.get(11) * 60 + calendar.get(12);
        int time = -1;
        for (int mm : schedules) {
            if (future <= mm + tolerance) {
                time = mm;
                break;
            }
        }
        if (time < 0) {
            // This relies on schedules being non-empty, which checkTask ensures by calling
            // isEmpty() first.
            time = schedules[0];
            calendar.add(Calendar.DATE, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, time / 60);
        calendar.set(Calendar.MINUTE, time % 60);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private void startTimer() {
        // At most one timer is started, and only once a config exists; onStartCommand calls this
        // again, so a config loaded later still starts it.
        if (this.timer == null && this.scheduleConfig != null) {
            this.timer = new Timer();
            long interval = TimeUnit.SECONDS.toMillis(30);
            this.timer.schedule(this.checkTask, interval, interval);
        }
    }

    private int findNextDelay(int[] hours, int hour) {
        // hours is sorted ascending, so this returns the smallest delay strictly greater than
        // hour, or -1 when there is none.
        for (int delay : hours) {
            if (hour < delay) {
                return delay;
            }
        }
        return -1;
    }

    /**
     * Age is the difference of calendar years only, clamped at zero. No selected or default child,
     * or a birthday not in yyyy-MM-dd form, gives 0. A child born in the previous calendar year
     * already counts as 1.
     */
    private int getChildAge() {
        AccountService service = TingApplication.getInstance().getServiceManager().getAccountService();
        Child selectedChild = service.getSelectedChild();
        if (selectedChild == null) {
            selectedChild = service.getDefaultChild();
        }
        if (selectedChild == null) {
            return 0;
        }
        String birthday = selectedChild.getBirthday();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        long birth = 0;
        try {
            birth = dateFormat.parse(birthday).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (birth == 0) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        int year1 = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(birth);
        int year2 = calendar.get(Calendar.YEAR);
        return Math.max(year1 - year2, 0);
    }

    private void ensureInitialized() {
        // Lazily fills the fields checkTask needs; scheduleConfig is parsed only while it is still
        // null, so a changed setting needs updateConfig.
        if (this.alarmManager == null) {
            this.alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        }
        if (this.notifyRecord == null) {
            this.notifyRecord = NotifyRecord.getInstance();
        }
        if (this.scheduleConfig == null) {
            updateConfig();
        }
        startTimer();
    }

    // 格式：延迟小时,...|时:分,...
    private ScheduleConfig parseScheduleConfig(String setting) {
        // Full-width commas and colons are normalized and spaces removed before splitting. For
        // example, "2,24|8:30,20:00" gives hours [2, 24] and minutes [510, 1200]. Both arrays are
        // sorted because findNextDelay and nextScheduledTime scan them in order.
        if (setting == null || setting.isEmpty()) {
            return null;
        }
        setting = setting.replace("，", ",");
        setting = setting.replace("：", ":");
        setting = setting.replace(" ", "");
        String[] configSegs = setting.split("\\|");
        if (configSegs.length < 2) {
            return null;
        }
        String[] h = configSegs[0].split(",");
        String[] mm = configSegs[1].split(",");
        if (h.length == 0 || mm.length == 0) {
            return null;
        }
        ScheduleConfig config = new ScheduleConfig();
        config.hours = new int[h.length];
        for (int i = 0; i < h.length; i++) {
            config.hours[i] = DensityUtils.parseInt(h[i]);
        }
        Arrays.sort(config.hours);
        config.minutes = new int[mm.length];
        for (int i = 0; i < mm.length; i++) {
            String[] mmss = mm[i].split(":");
            // An entry without exactly one colon stays 0, which is midnight, and sorts to the
            // front.
            if (mmss.length == 2) {
                int mins = DensityUtils.parseInt(mmss[0]);
                int secs = DensityUtils.parseInt(mmss[1]);
                config.minutes[i] = mins * 60 + secs;
            }
        }
        Arrays.sort(config.minutes);
        return config;
    }

    /**
     * This is a mutable holder filled only by parseScheduleConfig.
     */
    private class ScheduleConfig {

        public int[] hours;
        public int[] minutes;

        public boolean isEmpty() {
            return this.hours == null || this.hours.length == 0
                    || this.minutes == null || this.minutes.length == 0;
        }

        @Override
        public String toString() {
            return "ScheduleConfig{" + Arrays.toString(this.hours) + ", " + Arrays.toString(this.minutes) + '}';
        }
    }

    public static void handleNotificationClick(Bundle extra) {
        // Receives the extras of the activity intent built by NotificationFactory; the click is
        // reported only when fromNotification is set and the JSON payload parses.
        if (extra != null && extra.getBoolean("fromNotification", false)) {
            String notifyTitle = extra.getString("notificationTitle");
            String json = extra.getString("notificationValue");
            NotifyPayload payload = GsonHelper.fromJson(json, NotifyPayload.class);
            if (payload == null) {
                return;
            }
            TraceReporter.report(TraceEventId.NOTIFICATION_CLICK,
                    notifyTitle, payload.toExtraPairs());
            JaltalorLog.verbose(TAG, "parseNotificationClick", notifyTitle, payload.delay);
        }
    }

    private PopMsgResult.Data pickUnusedMsg(List<PopMsgResult.Data> msgs) {
        if (msgs == null || msgs.isEmpty()) {
            return null;
        }
        // The used-id list comes from NotifyRecord. The loop does not stop at a match, so the last
        // unused message in the list wins. When every message was used before, the first one is
        // sent again.
        String[] ids = this.notifyRecord.getUsedNotifyIds();
        Arrays.sort(ids);
        PopMsgResult.Data data = null;
        for (PopMsgResult.Data msg : msgs) {
            if (Arrays.binarySearch(ids, msg.getId()) < 0) {
                data = msg;
            }
        }
        if (data == null) {
            data = msgs.get(0);
        }
        return data;
    }

    /**
     * Set while a fetch is in flight, so a later 30-second tick cannot start a second one; it is
     * cleared on success, on error and when the send is throttled.
     */
    private volatile boolean sending;

    private SendThrottle throttle = new SendThrottle(null);

    private void sendNotification(final int delay) {
        JaltalorLog.verbose("NotifyService sendNotification...", sending);
        if (this.sending) {
            return;
        }
        this.sending = true;
        // Failure counts are kept per delay value: the same delay reuses the current throttle, and
        // a different delay starts a fresh count.
        this.throttle = throttle.forId(String.valueOf(delay));
        if (this.throttle.isThrottled()) {
            this.sending = false;
            return;
        }
        // The request carries the current hour of day and the child's age.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        ServiceFactory.getPopMsgApi().listNotice(hour, getChildAge())
                .subscribeOnMainUI(new CommonObserver<PopMsgResult>() {
                    @Override
                    public void onNext(PopMsgResult result) {
                        if (!result.isSuccess()) {
                            onError(result.getMsg());
                            return;
                        }
                        PopMsgResult.Data data = pickUnusedMsg(result.getData());
                        if (data == null) {
                            onError("notifyMsg is null");
                            return;
                        }
                        // The send time written here is what the one-hour guard in checkTask reads
                        // on the next tick.
                        NotifyService.this.throttle.reset();
                        NotifyService.this.notifyRecord.recordUsedId(data.getId());
                        NotifyService.this.notifyRecord.updateLastNotifySendTime();
                        showNotification(data, delay);
                        NotifyService.this.sending = false;
                    }

                    @Override
                    public void onError(String msg) {
                        JaltalorLog.verbose("NotifyService sendNotification onError()", msg);
                        NotifyService.this.sending = false;
                        // Uses whatever throttle the field holds now, which a later
                        // sendNotification may already have replaced.
                        throttle.recordFailure();
                    }
                });
    }

    /**
     * Posts under the fixed id 2222, so a newer recommendation replaces the older one, and reports
     * the show with the same extra pairs the click report uses.
     */
    private void showNotification(final PopMsgResult.Data data, final int delay) {
        JaltalorLog.verbose("NotifyService sendNotification", data.getMsgTitle());
        NotifyPayload payload = new NotifyPayload();
        payload.time = DensityUtils.getCurrentTimeString();
        payload.delay = delay;
        payload.age = getChildAge();
        payload.id = data.getId();
        String json = GsonHelper.toJson(payload);
        NotificationFactory notificationFactory = new NotificationFactory();
        Notification notification = notificationFactory.buildNotification(this, data, json);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(2222, notification);
        }
        TraceReporter.reportWithItem(TraceEventId.NOTIFICATION_SHOW, data.getMsgTitle(), payload.toExtraPairs());
    }

    public static class NotifyPayload {

        @SerializedName("time")
        public String time;
        @SerializedName("delay")
        public int delay;
        @SerializedName("age")
        public int age;
        @SerializedName("id")
        public String id;

        /**
         * Maps the payload to trace extras in a fixed order: time, delay, age, id.
         */
        public Pair<String, String>[] toExtraPairs() {
            return new Pair[]{
                    Pair.create("extValue", time),
                    Pair.create("extVal2", String.valueOf(delay)),
                    Pair.create("extVal3", String.valueOf(age)),
                    Pair.create("extVal4", id)
            };
        }
    }

    /**
     * Counts failed fetches for one delay key; a successful fetch calls reset.
     */
    private class SendThrottle {
        private String key;
        private long lastAttemptTime;
        private int failures;

        public SendThrottle(String key) {
            this.key = key;
        }

        /**
         * Reports throttled only when a key is set, more than three failures were recorded and
         * less than 60 minutes have passed since lastAttemptTime; in that case the count is
         * cleared and lastAttemptTime restarts.
         */
        public boolean isThrottled() {
            if (this.key != null && this.failures > 3
                    && System.currentTimeMillis() - this.lastAttemptTime < TimeUnit.MINUTES.toMillis(60)) {
                this.failures = 0;
                this.lastAttemptTime = System.currentTimeMillis();
                return true;
            } else {
                return false;
            }
        }

        public void recordFailure() {
            this.failures++;
        }

        public void reset() {
            this.failures = 0;
        }

        public SendThrottle forId(String key) {
            if (this.key != null && this.key.equals(key)) {
                return this;
            } else {
                return new SendThrottle(key);
            }
        }

    }

    /**
     * 启动NotifyService
     **/
    public static void startNotifyService(Context context, boolean updateConfig, Bundle... bundle) {
        // A blank schedule starts nothing, and any failure, such as the platform refusing to start
        // a service, is only logged.
        try {
            String setting = SharedPreferencesUtil.getInstance(context).getString(NotifyService.KEY_SCHEDULE_CONFIG);
            if (setting == null || setting.trim().isEmpty()) {
                JaltalorLog.warn("NotifyService start setting is", setting);
                return;
            }
            Intent i = new Intent(context, NotifyService.class);
            if (bundle.length > 0) {
                i.putExtras(bundle[0]);
            }
            // A true value makes onStartCommand parse the schedule again.
            i.putExtra("updateConfig", updateConfig);
            context.startService(i);
        } catch (Throwable t) {
            Log.w(TAG, "start NotifyService.", t);
        }
    }

    private void scheduleWakeup(Context ctx) {
        // Sets an exact RTC_WAKEUP alarm one hour ahead. Because the request code and
        // FLAG_UPDATE_CURRENT are the same, a later call replaces the pending alarm. This runs
        // only from onCreate, and its intent carries no updateConfig extra.
        try {
            Intent intent = new Intent(ctx, NotifyService.class);
            PendingIntent pendingIntent = PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            long triggerTime = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(60);

            AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        } catch (Exception e) {
            JaltalorLog.warnWithThrowable(TAG, "wakeupNotifyService()", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        JaltalorLog.info(TAG, "onCreate()");
        ensureInitialized();
        scheduleWakeup(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        JaltalorLog.info(TAG, "onDestroy()");
        // Cancelling the timer stops checkTask; a later creation builds a new service object with
        // its own timer.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int ret = super.onStartCommand(intent, flags, startId);
        JaltalorLog.verbose(TAG, "startCommand() " + intent);
        ensureInitialized();
        if (intent != null && intent.getBooleanExtra("updateConfig", false)) {
            updateConfig();
        }
        startTimer();
        return ret;
    }

    public void updateConfig() {
        // Leaves scheduleConfig null when the setting is blank or malformed, which makes checkTask
        // do nothing.
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(getApplicationContext());
        String setting = sp.getString(KEY_SCHEDULE_CONFIG);
        this.scheduleConfig = parseScheduleConfig(setting);
        JaltalorLog.verbose(TAG, "updateConfig()", this.scheduleConfig);
    }
}
