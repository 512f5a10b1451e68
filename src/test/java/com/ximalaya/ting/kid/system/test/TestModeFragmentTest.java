package com.ximalaya.ting.kid.system.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.miroria.pad.tingkid.R;
import app.config.EnvConfig;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.fragment.childinfo.SettingsFragment;
import com.ximalaya.ting.kid.widget.dialog.AlertDialog2;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * J36 Test mode: TestModeFragment, reached by the hidden taps on the settings' version text, and
 * the environment it stores in TestModeConfig.
 */
public class TestModeFragmentTest extends ScreenFixture {

    /**
     * Settings' version text: five quick taps arm it, a tap 2-5 s later opens test mode. The
     * listener reads the wall clock, so the pause is a real one.
     */
    private TestModeFragment openFromSettings() throws InterruptedException {
        SettingsFragment settings = open(new Intent(main, SettingsFragment.class));
        View version = settings.getView().findViewById(R.id.tv_version);
        for (int i = 0; i < 5; i++) {
            version.performClick();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        Thread.sleep(2200);
        version.performClick();
        return awaitTop(TestModeFragment.class);
    }

    /** ConfigService keeps its preferences across the sandbox's tests: put back the default environment. */
    @After
    public void restoreProd() {
        TestModeConfig.getInstance().setEnv(TestModeConfig.Env.PROD);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** J36: the hidden gesture opens test mode, which shows the build, a signed-out user and the stored (production) environment. */
    @Test
    public void versionTapsOpenTestModeWithBuildAndAccountInfo() throws InterruptedException {
        View root = openFromSettings().getView();

        assertEquals("release_hdQQyyb_v3.16.5", text(root, R.id.txt_version));
        assertEquals("未登录", text(root, R.id.txt_user_info));
        assertTrue(text(root, R.id.txt_build_time).startsWith("2026/06/23 18:59:38"));
        assertTrue(((RadioButton) root.findViewById(R.id.radioProd)).isChecked());
        assertNull(child(main.getSupportFragmentManager(), AlertDialog2.class));
    }

    /** Choosing the debug environment stores it, applies the process flags and asks for a restart. */
    @Test
    public void choosingDebugStoresItAndAsksToRestart() throws InterruptedException {
        View root = openFromSettings().getView();
        root.findViewById(R.id.radioDebug).performClick();
        idleOneSecond();

        assertTrue(TestModeConfig.getInstance().isDev());
        assertTrue(EnvConfig.isTestMode());
        AlertDialog2 restart = child(main.getSupportFragmentManager(), AlertDialog2.class);
        assertNotNull(restart);
        assertFalse(restart.isCancelable());
    }

    /** Reopened with debug stored, the screen shows it checked without rewriting it or asking to restart again. */
    @Test
    public void reopeningWithDebugStoredDoesNotAskToRestart() {
        TestModeConfig.getInstance().setEnv(TestModeConfig.Env.DEV);
        View root = open(new Intent(main, TestModeFragment.class)).getView();

        assertTrue(((RadioButton) root.findViewById(R.id.radioDebug)).isChecked());
        assertNull(child(main.getSupportFragmentManager(), AlertDialog2.class));
        assertNull(main.getSharedPreferences("channel_config", 0).getString("env", null));
        assertTrue(TestModeConfig.getInstance().isDev());
    }
}
