package com.ximalaya.ting.kid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.fragment.MainFragment;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.widget.HomeTabLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.Data;
import server.StandInServer;

/**
 * The program's start in its host (README "Start"): Robolectric creates TingApplication from the
 * manifest (J1), launches WelcomeActivity as the launcher (J2), follows it to the MainActivity it
 * hands on to (J3) and shows the home screen's tabs (J4). It prints what the screen shows and
 * saves a PNG of it, the whole window as the device's screen shows it: target/start/screen.png.
 * Bound services are created and bound for real, as Android does for the app's player
 * (surefire's argLine sets robolectric.bindRealServices).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-land", shadows = {ShadowMMKV.class, ShadowEncryptUtil.class},
        instrumentedPackages = "com.tencent.mmkv")
public class AppStartTest {

    @BeforeClass
    public static void startServersStandIn() throws Exception {
        // The servers' stand-in (stubs/server), reached through the JVM's proxy settings.
        StandInServer.start();
    }

    @Test
    public void startsFromTheLauncherToTheHomeTabs() throws Exception {
        assertNotNull(TingApplication.getInstance());
        // A device with free storage (the host's file system reports none; the home loads
        // nothing without it).
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);

        ActivityController<WelcomeActivity> welcome =
                Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(welcome.get()).getNextStartedActivity();
        assertNotNull(next);
        assertTrue(welcome.get().isFinishing());

        ActivityController<? extends MainActivity> main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(MainActivity.class), next).setup();
        ShadowLooper.idleMainLooper();
        // The first start plays the splash video; the host has no video surface, so it reports
        // the end of the clip as the device's video view would.
        ScreenFixture.endSplashVideo(main.get());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The first start asks for privacy consent before anything else; the user agrees.
        ScreenFixture.agreeToPrivacy(main.get().getSupportFragmentManager());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A new user lands on the home tabs with the first-child page above them.
        MainFragment home = null;
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainFragment) {
                home = (MainFragment) fragment;
            }
        }
        assertNotNull(home);
        HomeTabLayout tabs = home.getView().findViewById(R.id.home_tab_layout);
        assertTrue(tabs.getTabs().size() >= 3);

        View screen = main.get().getWindow().getDecorView();
        // The first-child page above the home shows once the stand-in's age groups load; the
        // user skips it, as a new user may.
        assertTrue("the first-child page shows", ScreenFixture.await(() -> {
            View skip = main.get().findViewById(R.id.btn_skip);
            return skip != null && skip.isShown();
        }));
        main.get().findViewById(R.id.btn_skip).performClick();
        // The home loads its channel and cards from the servers' stand-in; wait (bounded) until
        // it shows an album of the stand-in's data.
        List<String> titles = new ArrayList<>();
        for (JsonElement album : Data.json("albums.json").getAsJsonArray()) {
            titles.add(album.getAsJsonObject().get("title").getAsString());
        }
        boolean loaded = ScreenFixture.await(() -> ScreenFixture.texts(screen).stream().anyMatch(titles::contains));
        List<String> shown = ScreenFixture.texts(screen);
        List<String> homeTexts = ScreenFixture.texts(home.getView());
        System.out.println(next.getComponent().getShortClassName() + " shows: " + shown);
        System.out.println("Home tabs (MainFragment) show: " + homeTexts);
        assertTrue("the home shows an album of the stand-in's data", loaded);
        save(screen, new File("target/start/screen.png"));
    }

    private static void save(View view, File png) throws Exception {
        png.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
