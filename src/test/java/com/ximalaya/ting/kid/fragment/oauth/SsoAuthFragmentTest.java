package com.ximalaya.ting.kid.fragment.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.OAuthActivity;
import com.ximalaya.ting.kid.ShadowEncryptUtil;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.model.sso.SsoAuthInfo;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.service.PrivacyService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.StandInServer;

/**
 * J24 SSO for third-party apps: another app starts OAuthActivity with its request; the page asks
 * the user on that app's behalf. Offline the app's details cannot be fetched, so the page shows the
 * error and no token goes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMMKV.class, ShadowEncryptUtil.class}, instrumentedPackages = "com.tencent.mmkv")
public class SsoAuthFragmentTest {

    @BeforeClass
    public static void startServersStandIn() throws Exception {
        StandInServer.start();
    }

    /** Another app's request for access, as it starts OAuthActivity for a result, by a user signed in by SMS. */
    private static OAuthActivity requestBySignedInUser(String appKey) {
        PrivacyService.INSTANCE.grantPrivacy();
        ScreenFixture.restoreSignedInAccount(ScreenFixture.signedInAccount("13800002424"),
                new Child().setId(24L).setName("Kiki"));
        SsoAuthInfo request = new SsoAuthInfo(appKey, "https://other.example/back", "state-1", "device-1",
                "com.other.app", "2", "token", "Other app");
        OAuthActivity activity = Robolectric.buildActivity(OAuthActivity.class,
                new Intent().putExtras(request.getAuthBundle())).setup().get();
        assertTrue(ScreenFixture.await(() -> activity.getTopFragment() instanceof SsoAuthFragment));
        return activity;
    }

    /**
     * J24 with the servers' stand-in: the app it knows is shown with its name and the scopes it
     * asks for; authorizing returns the signed-in user's token to it.
     */
    @Test
    public void knownAppIsShownAndGrantedTheUsersToken() {
        OAuthActivity activity = requestBySignedInUser("c1d2e3f4a5b6");
        SsoAuthFragment page = (SsoAuthFragment) activity.getTopFragment();
        assertTrue(ScreenFixture.await(() -> ScreenFixture.texts(page.getView()).contains("儿歌点点")
                && ScreenFixture.texts(page.getView()).contains("读取你的播放历史")));
        assertTrue(ScreenFixture.texts(page.getView()).contains("获取你的公开信息（昵称、头像）"));

        page.getView().findViewById(R.id.btn_authorize).performClick();
        assertTrue(ScreenFixture.await(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertFalse(result.getStringExtra("access_token").isEmpty());
        assertEquals(String.valueOf(TingApplication.getInstance().getServiceManager().getAccountService()
                .getCurrentAccount().getId()), result.getStringExtra("uid"));
    }

    /** An app key the server does not know is refused: the page shows the error, nothing goes back. */
    @Test
    public void unknownAppIsRefused() {
        OAuthActivity activity = requestBySignedInUser("app-key");
        ScreenFixture.awaitError((SsoAuthFragment) activity.getTopFragment());
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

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

    /** Turning the device while the page is open keeps one auth page: the restored one. */
    @Test
    public void recreatedActivityKeepsOneAuthPage() {
        SsoAuthInfo request = new SsoAuthInfo("app-key", "https://other.example/back", "state-1", "device-1",
                "com.other.app", "2", "token", "Other app");
        ActivityController<OAuthActivity> controller = Robolectric.buildActivity(OAuthActivity.class,
                new Intent().putExtras(request.getAuthBundle())).setup();
        assertTrue(ScreenFixture.await(() -> controller.get().getTopFragment() instanceof SsoAuthFragment));

        controller.recreate();
        OAuthActivity activity = controller.get();
        assertTrue(ScreenFixture.await(() -> activity.getTopFragment() instanceof SsoAuthFragment));
        long pages = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SsoAuthFragment).count();
        assertEquals(1, pages);
    }
}
