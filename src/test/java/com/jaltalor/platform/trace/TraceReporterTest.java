/*
 * Drives TraceReporter's static methods and inspects the raw maps the recorder captured: metaId,
 * the props map holding the item and extra pairs, and pageName. A third test calls
 * TraceReporter.init again and checks that the config held by TraceConfigManager carries the
 * device id DeviceIdUtil gives for the same application.
 */
package com.jaltalor.platform.trace;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Pair;

import com.jaltalor.platform.utils.DeviceIdUtil;
import com.ximalaya.ting.android.xmtrace.TraceConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import okhttp3.OkHttpClient;

/** J129: trace events reach the sender with their id, item and extra pairs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TraceReporterTest {

    private TraceRecorder recorder;

    @Before
    public void setUp() {
        // Runs before every test, so each one starts with a new recorder whose events list is
        // empty and a freshly initialised trace config.
        recorder = TraceRecorder.install(RuntimeEnvironment.getApplication());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void reportSendsIdItemAndPairsSkippingNullPairs() {
        // One item and one non-null pair give two props entries, "item" = "9.9.9" and "extValue" =
        // "normal"; the trailing null pair must add nothing.
        TraceReporter.report(TraceEventId.ALERT_VERSION_UPDATE_OK, "9.9.9",
                new Pair<>("extValue", "normal"), null);

        assertEquals(1, recorder.events.size());
        Map<String, Object> data = recorder.events.get(0);
        assertEquals(TraceEventId.ALERT_VERSION_UPDATE_OK.getEventId(), data.get("metaId"));
        Map<String, String> props = (Map<String, String>) data.get("props");
        assertEquals("9.9.9", props.get("item"));
        assertEquals("normal", props.get("extValue"));
        assertEquals(2, props.size());
    }

    @Test
    public void reportWithItemUsesTheEventIdAsPageName() {
        TraceReporter.reportWithItem(TraceEventId.ALERT_VERSION_UPDATE_SHOW, "9.9.9");

        // pageName holds the event id as a string, whereas metaId in the test above is compared
        // with the raw getEventId value.
        assertEquals(String.valueOf(TraceEventId.ALERT_VERSION_UPDATE_SHOW.getEventId()),
                recorder.events.get(0).get("pageName"));
    }

    @Test
    public void initKeepsTheDeviceId() {
        Application app = RuntimeEnvironment.getApplication();
        // init runs a second time on top of the install from setUp; the device id in the resulting
        // config must still match DeviceIdUtil's.
        TraceReporter.init(app, "3.16.5", "test", null, new OkHttpClient());

        assertEquals(DeviceIdUtil.getInstance(app).getDeviceId(),
                TraceConfigManager.getInstance().getConfig().getDeviceId());
    }
}
