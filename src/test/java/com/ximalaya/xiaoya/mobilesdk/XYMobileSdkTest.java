package com.ximalaya.xiaoya.mobilesdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ximalaya.xiaoya.mobilesdk.core.persistence.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J142: the voice SDK's device config, as XiaoyaSdkManager sets it. init is not called: it probes
 * the SDK's fixed OVS host, and the ASR socket URL is fixed too; neither has a setting to point it
 * at 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XYMobileSdkTest {

    @Test
    public void deviceConfigAndEnvironmentAreKeptForTheSdk() {
        XYMobileSdk sdk = XYMobileSdk.getInstance();
        sdk.setAppConfig(AppConfigBean.Factory.createAsDevice("pid", "secret", "token", "sn-1", "35"));
        sdk.setEnvironment(2);

        assertEquals(2, Constant.getDeviceType());
        assertEquals("pid", Constant.getProductId());
        assertEquals("secret", Constant.getProductSecret());
        assertEquals("sn-1", Constant.getSpeakerSn());
        assertEquals("35", Constant.getRomVersion());
        assertEquals(2, Constant.getEnvironment());
    }
}
