/*
 * Checks the updater as the app configures it: each test resets the updater, runs ApkUpdateTask,
 * opens a bare Activity and calls MainActivity.checkUpdate. It then idles the main looper until
 * the expected dialog or toast appears. Two tests use the class-wide server started in
 * @BeforeClass. The third starts an OtaServer of its own, points the updater at it and inspects
 * the request it receives.
 */
package com.ximalaya.ting.kid.service.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.jaltalor.updater.apk.ApkUpdateHelper;
import com.jaltalor.updater.apk.OtaServer;
import com.jaltalor.updater.apk.R;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.ShadowEncryptUtil;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.update.KidNewVersionDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;

/**
 * J124 as the app joins it: the startup task configures the updater; a user check from the
 * screen asks the OTA server (here a local one, through the updater's base-url setting) and the
 * app's own new-version dialog shows the offered version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMMKV.class, ShadowEncryptUtil.class}, instrumentedPackages = "com.tencent.mmkv")
public class ApkUpdateTaskTest {

    @BeforeClass
    public static void startServersStandIn() throws Exception {
        StandInServer.start();
    }

    /** The app's own OTA server (the servers' stand-in) offers its newer version; the prompt shows it. */
    @Test
    public void userCheckShowsTheNewerVersionTheOtaServerOffers() throws Exception {
        OtaServer.resetUpdater();
        new ApkUpdateTask().run();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        MainActivity.checkUpdate(activity, false);
        // Polls up to 800 times at 25 ms each, about 20 seconds, and idles the main looper every
        // time so callbacks posted to it run.
        for (int i = 0; i < 800 && !(ShadowDialog.getLatestDialog() instanceof KidNewVersionDialog); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }

        KidNewVersionDialog dialog = (KidNewVersionDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The class-wide server's offer is expected to show as version name 3.17.0.
        assertEquals("3.17.0", ((TextView) dialog.findViewById(R.id.tv_version_name)).getText().toString());
    }

    /** A device that has the version the OTA server (the servers' stand-in) offers is told it is up to date. */
    @Test
    public void userCheckWithTheOfferedVersionSaysUpToDate() throws Exception {
        OtaServer.resetUpdater();
        TingApplication app = TingApplication.getInstance();
        // The installed versionCode is set to 31700 before the task runs; with it the check is
        // expected to report no newer version.
        org.robolectric.Shadows.shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).versionCode = 31700;
        new ApkUpdateTask().run();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        MainActivity.checkUpdate(activity, false);
        String upToDate = app.getString(R.string.jaltalor_updater_tip_not_new_version);
        // The same 20-second poll, here on the text of the latest toast.
        for (int i = 0; i < 800 && !upToDate.equals(com.ximalaya.ting.kid.fragment.ScreenFixture.lastToastText()); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(upToDate, com.ximalaya.ting.kid.fragment.ScreenFixture.lastToastText());
    }

    @Test
    public void userCheckShowsTheAppsNewVersionDialog() throws Exception {
        OtaServer.resetUpdater();
        // Offers version name 9.9.9 with code 999999 and an empty package body.
        OtaServer server = new OtaServer(OtaServer.version("9.9.9", 999999, "PKG"), new byte[0]);
        try {
            new ApkUpdateTask().run();
            // Set after ApkUpdateTask runs, so this base URL replaces any base URL the task set.
            ApkUpdateHelper.getAppInfoConfigBuilder(TingApplication.getAppContext()).setBaseUrl(server.baseUrl());
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

            MainActivity.checkUpdate(activity, false);
            for (int i = 0; i < 800 && !(ShadowDialog.getLatestDialog() instanceof KidNewVersionDialog); i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
            }

            KidNewVersionDialog dialog = (KidNewVersionDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("9.9.9", ((TextView) dialog.findViewById(R.id.tv_version_name)).getText().toString());
            // The first recorded request is the update check.
            String check = server.requests.get(0);
            assertTrue(check, check.startsWith("POST /ota/api/upgrade/check "));
            assertTrue(check, check.contains("app_mark=miroria-android-pad-tingkid-appStore"));
            // This is the percent-encoded form of "fromUserClick":"true".
            assertTrue(check, check.contains("%22fromUserClick%22%3A%22true%22"));
            assertTrue(check, check.contains("&sign="));
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop();
        }
    }
}
