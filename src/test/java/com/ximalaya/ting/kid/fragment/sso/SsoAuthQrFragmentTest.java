package com.ximalaya.ting.kid.fragment.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.fragment.MainFragment;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.service.PrivacyService;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

/** J25 Device scan authorisation: the confirm page a scanned device-authorisation link opens. */
public class SsoAuthQrFragmentTest extends ScreenFixture {

    private static final String SCANNED = "https://m.audio-kids.example/qrcode-7172636f6465/auth?to=device";

    /** A returning user granted privacy when making the child (as InputDefaultChildFragment does). */
    @Before
    public void havePrivacyGranted() {
        PrivacyService.INSTANCE.grantPrivacy();
    }

    /** Opens the page as the home screen's scan result does. */
    private SsoAuthQrFragment openScanned(String url) {
        Navigator.openUrlPage(child(main.getSupportFragmentManager(), MainFragment.class), url);
        return awaitTop(SsoAuthQrFragment.class);
    }


    @Test
    public void confirmOfflineShowsTheFailureAndLeaves() {
        SsoAuthQrFragment page = openScanned(SCANNED);
        List<String> shown = texts(page.getView());
        assertTrue(shown.toString(), shown.contains(string(R.string.app_name)));
        assertEquals(shown.toString(), 2, shown.stream().filter(t -> t.startsWith("获取你的") || t.startsWith("访问你的")).distinct().count());

        page.getView().findViewById(R.id.btn_confirm).performClick();

        assertTrue(await(() -> !(main.getTopFragment() instanceof SsoAuthQrFragment)));
        String toast = lastToastText();
        assertNotNull(toast);
        assertNotEquals(string(R.string.t_oauth_login_success), toast);
    }

    @Test
    public void unrecognisedLinkIsRejectedWithoutAsking() {
        SsoAuthQrFragment page = openScanned("https://elsewhere.example/qrcode-7172636f6465?to=device");
        page.getView().findViewById(R.id.btn_confirm).performClick();

        assertTrue(await(() -> !(main.getTopFragment() instanceof SsoAuthQrFragment)));
        assertEquals("无法识别的二维码", lastToastText());
    }
}
