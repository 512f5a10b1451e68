/*
 * Tests the ConfigService singleton against the app's real SharedPreferences; each test takes the
 * one instance and inits it with the Robolectric application first. It covers the mobile-data
 * choice, with its write-through and listener call, the mode-time stamp flag, and the mapping of
 * DownloadQuality to an int quality.
 */
package com.ximalaya.ting.kid.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * J10: the process-wide "ting_configs" store. Listeners (download pause, playing monitor) are told
 * of every write and re-read what they care about.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigServiceTest {

    private ConfigService config;

    @Before
    public void setUp() {
        config = ConfigService.getInstance();
        config.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void mobileDataChoiceIsStoredAndListenersReReadIt() {
        // Setting the value before the listener is added means the listener records only the write
        // that follows.
        config.setAllowMobileData(false);
        List<Boolean> seen = new ArrayList<>();
        config.addListener(() -> seen.add(config.isAllowMobileData()));

        config.setAllowMobileData(true);

        // Exactly one call, and it saw true, so listeners run after the new value is stored.
        assertEquals(List.of(true), seen);
        assertTrue(config.isAllowMobileData());
        // The default false means a missing key fails the check, so this proves the value was
        // written to the file.
        assertTrue(RuntimeEnvironment.getApplication()
                .getSharedPreferences("ting_configs", Context.MODE_PRIVATE)
                .getBoolean(ConfigService.KEY_ALLOW_MOBILE_DATA, false));
    }

    @Test
    public void modeTimeIsValidOnlyAfterASavedStamp() {
        // A true stamp makes mode time valid, and a false one clears it again.
        config.updateModeTimeStamp(true);
        assertTrue(config.isModeTimeValid());
        config.updateModeTimeStamp(false);
        assertFalse(config.isModeTimeValid());
    }

    @Test
    public void downloadQualityMapsToTheRequestedQuality() {
        config.setDownloadQuality(ConfigService.DownloadQuality.HIGH);
        // HIGH maps to 1 and STANDARD to 0, and the enum itself can be read back.
        assertEquals(1, config.getQuality());
        config.setDownloadQuality(ConfigService.DownloadQuality.STANDARD);
        assertEquals(0, config.getQuality());
        assertEquals(ConfigService.DownloadQuality.STANDARD, config.getDownloadQuality());
    }
}
