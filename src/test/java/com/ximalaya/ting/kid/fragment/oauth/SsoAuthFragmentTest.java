package com.ximalaya.ting.kid.fragment.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ximalaya.ting.kid.OAuthActivity;
import com.ximalaya.ting.kid.ShadowEncryptUtil;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.domain.model.sso.SsoAuthInfo;
import com.ximalaya.ting.kid.fragment.ScreenFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J24 SSO for third-party apps: another app starts OAuthActivity with its request; the page asks
 * the user on that app's behalf. Offline the app's details cannot be fetched, so the page shows the
 * error and no token goes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMMKV.class, ShadowEncryptUtil.class}, instrumentedPackages = "com.tencent.mmkv")
public class SsoAuthFragmentTest {

    @Test
    public void anotherAppsRequestIsShownAndOfflineReturnsNoToken() {
        SsoAuthInfo request = new SsoAuthInfo("app-key", "https://other.example/back", "state-1", "device-1",
                "com.other.app", "2", "token", "Other app");
        OAuthActivity activity = Robolectric.buildActivity(OAuthActivity.class,
                new Intent().putExtras(request.getAuthBundle())).setup().get();

        assertTrue(ScreenFixture.await(() -> activity.getTopFragment() instanceof SsoAuthFragment));
        SsoAuthFragment page = (SsoAuthFragment) activity.getTopFragment();
        assertEquals("com.other.app", page.getAuthInfo().getPackageId());
        assertEquals("app-key", page.getAuthInfo().getAppKey());

        ScreenFixture.awaitError(page);
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
