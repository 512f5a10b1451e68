/*
 * Drives the notification service under Robolectric through four checks. The app's start call must
 * launch it only when a schedule string is stored. The started service must set an alarm back to
 * itself about an hour later. A built notification's tap intent must open WelcomeActivity with the
 * link and extras, and a check run at the current minute must post the server's notice. The
 * schedule lives in SharedPreferences under NotifyService.KEY_SCHEDULE_CONFIG, so each test writes
 * it before the service reads it.
 */
package com.ximalaya.ting.kid.service.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.jaltalor.platform.http.bean.popmsg.PopMsgResult;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.kid.ShadowEncryptUtil;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.WelcomeActivity;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.service.PrivacyService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

/** J120: the local recommendation-notification service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMMKV.class, ShadowEncryptUtil.class}, instrumentedPackages = "com.tencent.mmkv")
public class NotifyServiceTest {

    @BeforeClass
    public static void startServersStandIn() throws Exception {
        // The server is started once for the class, before any test's service calls it.
        StandInServer.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    // Drains the shadow's queue of started-service intents, skipping those for other services, and
    // returns the first NotifyService start, or null once the queue is empty; every intent it
    // reads is consumed.
    private Intent nextNotifyServiceStart() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (NotifyService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void theAppStartsTheServiceWhichWakesItselfHourly() {
        // The schedule ("delays in hours | slots") as DictConfigTask stores it.
        SharedPreferencesUtil.getInstance(app).saveString(NotifyService.KEY_SCHEDULE_CONFIG, "1,3|08:00,20:00");
        // As MainActivity does on every start.
        NotifyService.startNotifyService(app, false);

        Intent start = nextNotifyServiceStart();
        assertNotNull(start);
        // Taken before the service starts, so an alarm set for one hour after its start falls at
        // or after now plus 60 minutes.
        long now = System.currentTimeMillis();
        ServiceController<NotifyService> service = Robolectric.buildService(NotifyService.class, start).create().startCommand(0, 1);
        try {
            long inOneHour = now + TimeUnit.MINUTES.toMillis(60);
            boolean wakeup = false;
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                    .getScheduledAlarms()) {
                // Alarms without a PendingIntent are skipped; the others are matched by the intent
                // saved in them.
                Intent target = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
                // The window is one minute wide, so an alarm set 60 minutes and a few milliseconds
                // after now counts, while one at 59 or 62 minutes does not.
                wakeup |= target != null && NotifyService.class.getName().equals(target.getComponent().getClassName())
                        && alarm.getTriggerAtMs() >= inOneHour && alarm.getTriggerAtMs() < inOneHour + TimeUnit.MINUTES.toMillis(1);
            }
            assertTrue(wakeup);
        } finally {
            // Destroying the service in finally releases it even when the assertion fails.
            service.destroy();
        }
    }

    @Test
    public void withoutAStoredScheduleTheServiceIsNotStarted() {
        NotifyService.startNotifyService(TingApplication.getAppContext(), false);

        // With no schedule saved, the start call queues no NotifyService intent, so draining
        // returns null.
        assertNull(nextNotifyServiceStart());
    }

    @Test
    public void aNotificationTapOpensWelcomeWithItsLinkAndPayload() {
        PopMsgResult result = new Gson().fromJson("{\"code\":0,\"data\":[{\"id\":\"n7\",\"msgTitle\":\"Bedtime\","
                + "\"msgText\":\"A new story\",\"linkUrl\":\"itingkid://wireless/album_detail?albumId=9\"}]}", PopMsgResult.class);

        // The last argument is passed as a raw payload string alongside the parsed item.
        Notification notification = new NotificationFactory().buildNotification(app, result.getData().get(0), "{\"id\":\"n7\"}");

        // The saved intent is the one the PendingIntent would launch on a tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("itingkid://wireless/album_detail?albumId=9", tap.getDataString());
        assertTrue(tap.getBooleanExtra("fromNotification", false));
        assertEquals("Bedtime", tap.getStringExtra("notificationTitle"));
    }

    /** At a slot of the schedule the service asks the server for the hour's notices and posts one. */
    @Test
    public void aScheduledSlotPostsTheServersNoticeOfTheHour() {
        PrivacyService.INSTANCE.grantPrivacy();
        // The app's start stores the servers' schedule when the dictionary arrives; this slot's schedule is set after it.
        assertTrue(ScreenFixture.await(com.ximalaya.ting.kid.service.startup.DictConfigTask::isDictLoaded));
        Calendar now = Calendar.getInstance();
        // Turns the current time into a slot, so 9:05 becomes "09:05" and the schedule names the
        // minute in which the check runs.
        String slot = String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        SharedPreferencesUtil.getInstance(app).saveString(NotifyService.KEY_SCHEDULE_CONFIG, "1|" + slot);
        ServiceController<NotifyService> service = Robolectric.buildService(NotifyService.class,
                new Intent(app, NotifyService.class).putExtra("updateConfig", true)).create().startCommand(0, 1);
        try {
            // The service's 30-second check, as its timer runs it.
            ((Runnable) ReflectionHelpers.getField(service.get(), "checkTask")).run();
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notice is posted under id 2222 only after the server answers, so the test polls
            // for it.
            assertTrue(ScreenFixture.await(() -> shadowOf(manager).getNotification(2222) != null));
            Notification notice = shadowOf(manager).getNotification(2222);
            // The data's notice for this hour: the morning one until 11 o'clock, then the evening one.
            String title = now.get(Calendar.HOUR_OF_DAY) <= 11 ? "早安故事" : "晚安故事";
            assertEquals(title, shadowOf(notice).getContentTitle().toString());
        } finally {
            service.destroy();
        }
    }
}
