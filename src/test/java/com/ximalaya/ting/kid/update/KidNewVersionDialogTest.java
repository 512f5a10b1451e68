/*
 * Checks that KidNewVersionDialog, shown on a bare Robolectric activity, records exactly one trace
 * event for being shown. A TraceRecorder installed on the application collects the events. The
 * dialog is given a NewVersionInfo parsed from JSON, and the recorded page name and props are
 * compared with the offered version and its forced flag.
 */
package com.ximalaya.ting.kid.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceRecorder;
import com.jaltalor.updater.apk.entity.NewVersionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

/** J124: the app's update dialog reports that it was shown, with the offered version. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KidNewVersionDialogTest {

    @Test
    @SuppressWarnings("unchecked")
    public void showingTheDialogReportsTheShowEvent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TraceRecorder recorder = TraceRecorder.install(activity.getApplication());
        // version 9.9.9 is expected back as the item prop, and is_forced 1 as extValue "force".
        NewVersionInfo info = NewVersionInfo.parse(
                "{\"code\":0,\"data\":{\"version\":\"9.9.9\",\"version_num\":999999,\"is_forced\":1}}");

        KidNewVersionDialog dialog = new KidNewVersionDialog(activity);
        dialog.setDismissChecker(() -> false);
        dialog.showNewVersion(info);
        // Idling runs the posted show work and its trace call before anything is asserted.
        ShadowLooper.idleMainLooper();

        assertTrue(dialog.isShowing());
        // Exactly one event is expected, so reporting the show twice fails here.
        assertEquals(1, recorder.events.size());
        Map<String, Object> event = recorder.events.get(0);
        // The page name carries the event id as a string, not as a number.
        assertEquals(String.valueOf(TraceEventId.ALERT_VERSION_UPDATE_SHOW.getEventId()), event.get("pageName"));
        Map<String, String> props = (Map<String, String>) event.get("props");
        assertEquals("9.9.9", props.get("item"));
        assertEquals("force", props.get("extValue"));
    }
}
