/*
 * Before each test, privacy consent is granted, which must set up push and leave the push callback
 * non-null. A tap on an offline push is then simulated by launching KidOfflineNotifyClickActivity
 * with a JSON message in its body extra. The activity must finish at once and start MainActivity,
 * and the tests read that start from the application shadow's queue of started activities.
 */
package com.ximalaya.ting.kid.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.service.PrivacyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * J121: push set up once privacy consent is given (NotifyPushTask → UmengNotifyPushHandler →
 * PushInitializer), then a click on an offline push notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class PushInitializerTest {

    @Before
    public void grantConsent() {
        PrivacyService.INSTANCE.grantPrivacy();
        ShadowLooper.idleMainLooper();
        assertNotNull(UmengNotifyPushHandler.pushCallback);
        // Each call to getNextStartedActivity removes one intent from the queue; draining it
        // leaves only what the push click starts for click() to read.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drops what consent itself launched
        }
    }

    private Intent click(String message) {
        Intent push = new Intent().putExtra("body", message);
        // setup() takes the activity through create, start and resume, and it must have finished
        // by then.
        KidOfflineNotifyClickActivity activity = Robolectric.buildActivity(KidOfflineNotifyClickActivity.class, push).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void anOfflinePushWithAUrlOpensItAsAWebPageLinkInMain() {
        // A message with a url becomes an /open link with jumpType "8", and the url keeps its own
        // query string intact as jumpValue.
        Intent main = click("{\"body\":{\"url\":\"https://example.com/a?b=1&c=2\"}}");

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Uri link = main.getData();
        assertEquals("/open", link.getPath());
        assertEquals("8", link.getQueryParameter("jumpType"));
        assertEquals("https://example.com/a?b=1&c=2", link.getQueryParameter("jumpValue"));
    }

    @Test
    public void anOfflinePushWithoutAUrlPassesItsCustomLinkOn() {
        // Without a url, the custom link is passed to MainActivity as its data unchanged.
        Intent main = click("{\"body\":{\"custom\":\"itingkid://wireless/me_setting\"}}");

        assertEquals("itingkid://wireless/me_setting", main.getDataString());
    }
}
