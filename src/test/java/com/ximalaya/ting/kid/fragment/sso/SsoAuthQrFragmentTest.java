/*
 * Drives the confirm page that a scanned device-authorisation link opens, in three cases:
 * confirming offline, a link whose host is not recognised, and a sign-in code made by
 * StandInServer. openScanned opens the link the way the home screen's scan result does and waits
 * until SsoAuthQrFragment is on top. Each case taps confirm, waits for the page to leave, and then
 * judges the outcome by the last toast. StandInServer starts once for the class, and privacy is
 * granted before every test.
 */
package com.ximalaya.ting.kid.fragment.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.fragment.MainFragment;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.service.PrivacyService;
import com.ximalaya.ting.kid.util.Navigator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.List;

import server.StandInServer;

/** J25 Device scan authorisation: the confirm page a scanned device-authorisation link opens. */
public class SsoAuthQrFragmentTest extends ScreenFixture {

    /**
     * A link on the host the page expects, with a device target; it is used for the offline case.
     */
    private static final String SCANNED = "https://m.audio-kids.example/qrcode-7172636f6465/auth?to=device";

    @BeforeClass
    public static void startServersStandIn() throws Exception {
        // Started once and shared by every test in the class.
        StandInServer.start();
    }

    /** A returning user granted privacy when making the child (as InputDefaultChildFragment does). */
    @Before
    public void havePrivacyGranted() {
        PrivacyService.INSTANCE.grantPrivacy();
    }

    /** Opens the page as the home screen's scan result does. */
    private SsoAuthQrFragment openScanned(String url) {
        // The page is opened from MainFragment, looked up in the activity's fragment manager.
        Navigator.openUrlPage(child(main.getSupportFragmentManager(), MainFragment.class), url);
        return awaitTop(SsoAuthQrFragment.class);
    }


    @Test
    public void confirmOfflineShowsTheFailureAndLeaves() {
        SsoAuthQrFragment page = openScanned(SCANNED);
        List<String> shown = texts(page.getView());
        // The app name shows, along with exactly two distinct lines starting with the two access
        // prefixes; distinct() keeps a repeated line from counting twice.
        assertTrue(shown.toString(), shown.contains(string(R.string.app_name)));
        assertEquals(shown.toString(), 2, shown.stream().filter(t -> t.startsWith("获取你的") || t.startsWith("访问你的")).distinct().count());

        page.getView().findViewById(R.id.btn_confirm).performClick();

        // Leaving the page is the signal that confirm has been handled, whatever its outcome.
        assertTrue(await(() -> !(main.getTopFragment() instanceof SsoAuthQrFragment)));
        String toast = lastToastText();
        assertNotNull(toast);
        // Some toast must show, but offline it cannot be the success message.
        assertNotEquals(string(R.string.t_oauth_login_success), toast);
    }

    @Test
    public void unrecognisedLinkIsRejectedWithoutAsking() {
        // A different host; confirm leaves with the unrecognised-code toast.
        SsoAuthQrFragment page = openScanned("https://elsewhere.example/qrcode-7172636f6465?to=device");
        page.getView().findViewById(R.id.btn_confirm).performClick();

        assertTrue(await(() -> !(main.getTopFragment() instanceof SsoAuthQrFragment)));
        assertEquals("无法识别的二维码", lastToastText());
    }

    /**
     * J25 with the servers' stand-in: a signed-in user scans the sign-in code another device shows
     * (made by the stand-in); confirming signs that device in as the user. A code the stand-in did
     * not make is refused.
     */
    @Test
    public void scannedCodeOfAnotherDeviceIsConfirmed() throws Exception {
        restartPassport();
        Account account = signedInAccount("13800002525");
        restoreSignedInAccount(account, new Child().setId(25L).setName("Kiki"));
        JSONObject code = new JSONObject(standIn("/xxm-podcastos-login-api/api/login_pay_qrcode/create_qrcode",
                "action=login&nonce=n1&union_id=other-device&product_type=child_pad_dcs", null)).getJSONObject("data");
        String link = code.getString("qr_info");

        SsoAuthQrFragment unknown = openScanned(link.replace(code.getString("sid"), "0123456789abcdef"));
        unknown.getView().findViewById(R.id.btn_confirm).performClick();
        assertTrue(await(() -> !(main.getTopFragment() instanceof SsoAuthQrFragment)));
        assertEquals("二维码已失效", lastToastText());

        allowClicks();
        SsoAuthQrFragment page = openScanned(link);
        page.getView().findViewById(R.id.btn_confirm).performClick();
        assertTrue(await(() -> !(main.getTopFragment() instanceof SsoAuthQrFragment)));
        assertEquals(string(R.string.t_oauth_login_success), lastToastText());
        // The other device's status poll now hands it this user's login.
        JSONObject status = new JSONObject(standIn("/xxm-podcastos-login-api/api/login_pay_qrcode/get_qrcode_status?sid="
                + code.getString("sid"), null, null)).getJSONObject("data");
        assertEquals(account.getId(), new JSONObject(status.getJSONObject("cmd_data").getString("user_login")).getLong("uid"));
    }
}
