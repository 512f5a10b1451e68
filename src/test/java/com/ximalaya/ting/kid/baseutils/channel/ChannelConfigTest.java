package com.ximalaya.ting.kid.baseutils.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jaltalor.platform.utils.BaseParamsProvider;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * J126 OEM / partner per-channel configs (Bubugao, Xiaodu, Lenovo HD): the channel filter the app
 * registers at start swaps a preinstalled partner build's identity for the partner channel's own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class ChannelConfigTest {

    private final Application app = TingApplication.getInstance();

    /** The partner's preinstall marker: files/exid.dat naming the preload channel. */
    private void writeExid(String channel) throws IOException {
        try (FileWriter out = new FileWriter(new File(app.getFilesDir(), "exid.dat"))) {
            out.write("{\"channel\":\"" + channel + "\"}");
        }
    }

    /** The app's start with the given build channel, through the channel filters TingApplication registered. */
    private void startWithChannel(String channel) {
        BaseParamsProvider.init(channel, "BUILD_KEY", "BUILD_SECRET", "YOUR_PACK_ID", "3.16.5", 31650, app);
        DeviceUtils.setChannel(BaseParamsProvider.getChannel());
    }

    private String storedChannel() {
        return app.getSharedPreferences("appPreloadConfig", 0).getString("channel", null);
    }

    /** J126: a Bubugao preinstall runs as the preload channel with that channel's key, and updates only through the partner. */
    @Test
    public void bubugaoPreinstallTakesPreloadChannel() throws IOException {
        writeExid("bubugaoPreload");
        startWithChannel("bubugao");

        assertEquals("bubugaoPreload", BaseParamsProvider.getChannel());
        assertEquals(new BubugaoChannel().getAppKey(), BaseParamsProvider.getAppKey());
        assertEquals("bubugaoPreload", storedChannel());
        assertFalse(DeviceUtils.isUpdateAllowed());
    }

    /** An install once found not preloaded keeps its plain channel, even if the marker appears later. */
    @Test
    public void installFoundNotPreloadedStaysPlain() throws IOException {
        startWithChannel("bubugao");
        writeExid("bubugaoPreload");
        startWithChannel("bubugao");

        assertEquals("bubugao", BaseParamsProvider.getChannel());
        assertEquals("BUILD_KEY", BaseParamsProvider.getAppKey());
        assertEquals("bubugao", storedChannel());
    }

    /** Xiaodu never counts as preloaded: its build keeps the build's identity despite the marker. */
    @Test
    public void xiaoduIgnoresPreinstallMarker() throws IOException {
        writeExid("xiaodujiaoyu");
        startWithChannel("xiaodujiaoyuStore");

        assertEquals("xiaodujiaoyuStore", BaseParamsProvider.getChannel());
        assertEquals("BUILD_KEY", BaseParamsProvider.getAppKey());
        assertTrue(DeviceUtils.isPushDisabled());
    }
}
