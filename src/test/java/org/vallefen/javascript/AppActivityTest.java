/*
 * Enters the Cocos game host AppActivity through the app's routes, with CocosFixture answering the
 * hot-update check and serving the bundle. The tests check when the engine starts: after an
 * offered bundle is downloaded and unpacked, not at all when the check fails with no local bundle,
 * at once when a local main.js exists, and with no zip fetched when hot update is off. Each test
 * gets a fresh fixture and closes it, which destroys the engine activity and stops the server.
 */
package org.vallefen.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.ximalaya.ting.android.xmccmanager.XMCCManager;
import com.ximalaya.ting.android.xmccmanager.hotupdate.XMCCHotUpdate;
import com.ximalaya.ting.kid.ort.OrtRouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/**
 * J105: the game host starts the engine after the hot update. On an x86 ABI it first asks for the
 * library bundle (not offered here), then starts all the same.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppActivityTest {

    private CocosFixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new CocosFixture();
    }

    @After
    public void tearDown() {
        fx.close();
    }

    @Test
    public void bookMenuEntryUpdatesTheBundleThenStartsTheEngine() throws Exception {
        // The check now offers the cocoskidcpb bundle at version 7, downloadable as the fixture's
        // zip.
        fx.checkAnswer = fx.offering("cocoskidcpb");
        // The last argument, 15, comes back as the bookId in the host's scene config.
        Uri uri = OrtRouter.INSTANCE.buildBookMenuUri(2, 3, 15);

        AppActivity host = fx.enterFromApp(uri);

        assertTrue(CocosFixture.await(host::isStarted));
        // The unpacked main.js holds the zip's single entry, and the resource version stored under
        // the bundle's key is the offered 7.
        File mainJs = new File(host.getFilesDir(), "cccache/cocoskidcpb/main.js");
        assertEquals("cc.game.run();", new String(Files.readAllBytes(mainJs.toPath()), "UTF-8"));
        assertEquals("7", host.getSharedPreferences("ccspdata", Context.MODE_PRIVATE)
                .getString(XMCCHotUpdate.CC_RES_VERSION_KEY + "_cocoskidcpb", null));
        assertTrue(host.getSceneConfig().contains("\"bookId\":\"15\""));
    }

    @Test
    public void failedCheckWithoutLocalBundleLeavesTheEngineStopped() throws Exception {
        // With the fixture's default check answer and no bundle on disk, the host shows the
        // update-check failure text and the engine stays stopped.
        AppActivity host = fx.enterFromApp(OrtRouter.INSTANCE.getDefaultBookrackUri());
        assertTrue(CocosFixture.await(() -> CocosFixture.showsText(host.getWindow().getDecorView(), "检查更新失败")));
        assertFalse(host.isStarted());
    }

    @Test
    public void failedCheckWithValidLocalBundleStartsTheEngine() throws Exception {
        // A one-byte main.js at the bundle's cache path is enough to count as a local bundle here,
        // so the engine starts anyway.
        File mainJs = new File(fx.app.getFilesDir(), "cccache/cocoskidcpb/main.js");
        mainJs.getParentFile().mkdirs();
        Files.write(mainJs.toPath(), new byte[]{1});
        AppActivity host = fx.enterFromApp(OrtRouter.INSTANCE.getDefaultBookrackUri());
        assertTrue(CocosFixture.await(host::isStarted));
    }

    @Test
    public void disabledHotUpdateStartsWithoutDownloading() throws Exception {
        fx.checkAnswer = fx.offering("cocoskidcpb");
        XMCCManager manager = XMCCManager.getInstance();
        // Hot update is a setting on the shared XMCCManager singleton, so the finally block turns
        // it back on for later tests.
        manager.setHotUpdateEnable(false);
        try {
            Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
            // Here the game is entered through the manager rather than OrtRouter, and the captured
            // intent is launched by hand.
            manager.enter(screen);
            AppActivity host = fx.launch(shadowOf(screen).getNextStartedActivity());
            assertTrue(CocosFixture.await(host::isStarted));
            // No recorded path ends in .zip, so the offered bundle was never fetched.
            assertTrue(fx.requested.stream().noneMatch(p -> p.endsWith(".zip")));
        } finally {
            manager.setHotUpdateEnable(true);
        }
    }
}
