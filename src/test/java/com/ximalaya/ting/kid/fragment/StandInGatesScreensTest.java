/*
 * Checks paid content, purchase gates and sign-in rules against the server that StandInServer
 * starts once for the class, partly through the app's screens and partly by calling the server
 * directly. Before each test, startMain brings up a new user's main activity and waits for the
 * home's data. Screen tests move with Navigator or SchemaController and wait with awaitTop and
 * await. Server tests send standIn or raw HTTP calls with a cookie built from signInOnPhone's uid
 * and token. The helpers find a list in a view tree, reach the app's services, and turn the
 * content service's callback into a blocking result.
 */
package com.ximalaya.ting.kid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.account.AgeGroup;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.service.PrivacyService;
import com.ximalaya.ting.kid.domain.model.track.PlayInfo;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.fragment.album.AlbumContainerFragment;
import com.ximalaya.ting.kid.fragment.exampleclass.ExampleDetailFragment;
import com.ximalaya.ting.kid.fragment.exampleclass.ExamplePurchaseDialog;
import com.ximalaya.ting.kid.fragment.exampleclass.ExampleUnitFragment;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.widget.dialog.AlbumPurchaseDialog;
import com.ximalaya.ting.kid.widget.dialog.DataUsageAuthDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import server.StandInServer;

/**
 * The servers' stand-in's paid content, purchase gates and sign-in rules, from a new
 * user's start with the stand-in answering: paid and video play info, example class try-outs,
 * QR sign-in, renewal, textbook files and unknown ids.
 */
public class StandInGatesScreensTest extends ScreenFixture {

    /**
     * Runs once before any test, so the server already answers when startMain's first
     * startAsNewUser runs.
     */
    @BeforeClass
    public static void startServersStandIn() throws Exception {
        StandInServer.start();
    }

    @Override
    @Before
    public void startMain() {
        // Registers the data directory with 1 << 20 = 1048576 blocks, of which 524288 are free and
        // 524288 available, so any free-space check in the app sees room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        main = startAsNewUser();
        // Waiting for a known card title means the home's data has arrived before a test begins; a
        // test that needs another user finishes this activity and starts its own.
        assertTrue("the home shows its cards", await(() -> findHolding(main.getWindow().getDecorView(), "小熊的森林故事") != null));
    }

    /** The first list in the view tree, or null. */
    private static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        // The instanceof test in the loop condition ends the search at leaf views, so the cast
        // only runs on groups. Children are searched depth-first in index order, so a list nested
        // in an earlier child wins over a later sibling's list.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ServiceLocator services() {
        return TingApplication.getInstance().getServiceManager();
    }

    /** The app's play info of a track (its pay type and video flag as the lists give them), or the error. */
    private static Object playInfo(long albumId, long trackId, int type, boolean video) {
        // A one-element array lets the anonymous callback, which can only capture effectively
        // final locals, hand its result back.
        Object[] result = new Object[1];
        // Only the album id, track id, type and video flag are set, because those are what the
        // lists give a track.
        Track track = Track.createBuilder().setAlbumId(albumId).setId(trackId).setType(type).setIsVideo(video).build();
        services().getContentService().getPlayInfo(track, new TingService.CallbackAdapter<PlayInfo>() {
            @Override
            protected void handleSuccess(PlayInfo value) {
                result[0] = value;
            }

            @Override
            protected void handleError(Throwable e) {
                result[0] = e;
            }
        });
        // Either callback fills the slot, so this wait ends on success or on error and the caller
        // must check the type; if neither callback comes, the assertion fails.
        assertTrue(await(() -> result[0] != null));
        return result[0];
    }

    /** A course video's and a try-out's play info is their file; a locked track offers the album's purchase. */
    @Test
    public void paidAndVideoTracksFollowTheirEntitlement() {
        // Album 3001's track 300102, with type 0 and the video flag, must resolve to an mp4 file;
        // album 1003's track 100301 with type 2 must resolve to a wav file.
        Object video = playInfo(3001, 300102, 0, true);
        assertTrue(String.valueOf(video), video instanceof PlayInfo && ((PlayInfo) video).dataSource.contains("/300102.mp4?"));
        Object tryOut = playInfo(1003, 100301, 2, false);
        assertTrue(String.valueOf(tryOut), tryOut instanceof PlayInfo && ((PlayInfo) tryOut).dataSource.contains("/100301.wav?"));

        // The same rule is then checked on screen: tapping the listed track of album 1003 must
        // attach an AlbumPurchaseDialog, and a failure reports the last toast.
        Navigator.openAlbumDefault(main, 1003L);
        AlbumContainerFragment album = awaitTop(AlbumContainerFragment.class);
        assertTrue("the album lists its tracks, shows " + texts(album.getView()),
                await(() -> findHolding(album.getView(), "霸王龙来了") != null));
        tap(findHolding(album.getView(), "霸王龙来了"));
        assertTrue("the album's purchase is offered, toast " + lastToastText(),
                await(() -> child(main.getSupportFragmentManager(), AlbumPurchaseDialog.class) != null));
    }

    /** J90: a paid album's try-out track downloads. */
    @Test
    public void tryOutTrackDownloads() {
        // Before downloading, the activity first asks through a DataUsageAuthDialog, because the
        // test device is not on wifi.
        main.downloadTrack(1003L, 100301L);
        // Not on wifi: the user allows this download on mobile data.
        DataUsageAuthDialog[] dialog = new DataUsageAuthDialog[1];
        assertTrue(await(() -> (dialog[0] = child(main.getSupportFragmentManager(), DataUsageAuthDialog.class)) != null));
        // Calls the activity's own dialog handler with the positive button, taking the same path
        // as the user's accept.
        main.onDialogClick(dialog[0], DialogInterface.BUTTON_POSITIVE);
        // Polls the download service until track 100301's state reads 2.
        assertTrue("the try-out is downloaded, toast " + lastToastText(),
                await(() -> services().getDownloadTrackService().queryDownloadTrack(100301L).getDownloadState() == 2));
    }

    /** Class 1201's try-out unit opens; its locked unit asks for the purchase, which stays unpaid. */
    @Test
    public void exampleClassLockedUnitAsksForPurchase() {
        // A signed-in user with a child (the map is the child's).
        services().getAccountService().addDefaultChild(new Child().setName("Kiki").setAgeGroup(new AgeGroup(2, 3L, "4-6岁", "4-6岁")));
        // Granting privacy, then finishing the old activity and starting a new main, makes the app
        // start again as a returning user with the child just added.
        PrivacyService.INSTANCE.grantPrivacy();
        main.finish();
        main = startMainActivity(null);
        // Sign-in must succeed before the deep link, so the detail page loads for this user.
        assertTrue(StandInSignIn.signIn(main, "13800003304"));
        SchemaController.jump(main, "itingkid://wireless/example_detail?albumId=1201");
        ExampleDetailFragment detail = awaitTop(ExampleDetailFragment.class);
        View tryOut = detail.getView().findViewById(R.id.tv_try_listener);
        // The method reference lets await poll until the try-out button is laid out and visible.
        assertTrue(await(tryOut::isShown));
        tryOut.performClick();
        ExampleUnitFragment map = awaitTop(ExampleUnitFragment.class);
        assertTrue("the map shows its units, " + texts(map.getView()), await(() -> findHolding(map.getView(), "画笔小测验") != null));
        // The locked unit is further down the map.
        RecyclerView units = recycler(map.getView());
        // Scrolling to the last adapter position brings the end of the map, where the locked unit
        // sits, into view.
        units.scrollToPosition(units.getAdapter().getItemCount() - 1);
        assertTrue("the map shows its locked unit, " + texts(map.getView()), await(() -> findHolding(map.getView(), "花朵小测验") != null));
        tap(findHolding(map.getView(), "花朵小测验"));
        ExamplePurchaseDialog dialog = awaitTop(ExamplePurchaseDialog.class);
        assertTrue("the purchase is offered", await(() -> dialog.getView().findViewById(R.id.btnPurchaseOriginal).isShown()));
    }

    /** A QR code's text is words; confirmed once, it signs in once; a phone that signed out confirms nothing. */
    @Test
    public void qrCodeSignsInOnceAndOnlyForASignedInPhone() throws Exception {
        // The cookie joins the uid and token; for example, uid 42 and token abc give
        // "1&_token=42&abc;".
        JSONObject phone = signInOnPhone("13800003301");
        String cookie = "1&_token=" + phone.getLong("uid") + "&" + phone.getString("token") + ";";
        JSONObject code = new JSONObject(standIn("/xxm-podcastos-login-api/api/login_pay_qrcode/create_qrcode",
                "action=login&nonce=n1&union_id=device-3301&product_type=child_pad_dcs", null)).getJSONObject("data");
        // The text of the created code must not carry a qrId= parameter.
        assertFalse(code.getString("text"), code.getString("text").contains("qrId="));
        String status = "/xxm-podcastos-login-api/api/login_pay_qrcode/get_qrcode_status?sid=" + code.getString("sid");
        assertTrue(standIn("/stand-in/qrcode/confirm?qrId=" + code.getString("sid") + "&mobile=13800003301", null, null).contains("\"ret\":0"));
        // The first status poll after the confirm reports user_login and the second reports 41001,
        // which shows that one confirm yields one sign-in.
        assertTrue(standIn(status, null, null).contains("user_login"));
        assertTrue(standIn(status, null, null).contains("41001"));

        // After logout with the same cookie, a fresh code with a new nonce for the same device
        // must not be confirmed for this phone.
        standIn("/mobile/logout", null, cookie);
        JSONObject again = new JSONObject(standIn("/xxm-podcastos-login-api/api/login_pay_qrcode/create_qrcode",
                "action=login&nonce=n2&union_id=device-3301&product_type=child_pad_dcs", null)).getJSONObject("data");
        assertFalse(standIn("/stand-in/qrcode/confirm?qrId=" + again.getString("sid") + "&mobile=13800003301", null, null).contains("\"ret\":0"));
    }

    /** The renewal's fail time is the user's, the same on two loads; no session gets the no-session answer. */
    @Test
    public void renewalFailTimeIsKeptForTheUser() throws Exception {
        JSONObject phone = signInOnPhone("13800003302");
        String cookie = "1&_token=" + phone.getLong("uid") + "&" + phone.getString("token") + ";";
        String path = "/business-subscription-pay-mobile-web/subscriptionPay/status/1?groupId=1";
        // Two reads with the same cookie must match, so the fail time is kept for the user and not
        // made anew on each request.
        String first = new JSONObject(standIn(path, null, cookie)).getJSONObject("data").getString("paymentFailTime");
        assertEquals(first, new JSONObject(standIn(path, null, cookie)).getJSONObject("data").getString("paymentFailTime"));
        // A cookie with uid 1 and an unknown token must get an answer without paymentFailTime.
        assertFalse(standIn(path, null, "1&_token=1&made-up;").contains("paymentFailTime"));
    }

    /** A listed book's file is served, bought or not (the reader's trial limits it); an unlisted one's refused. */
    @Test
    public void listedBookFileIsServed() {
        // A body starting with %PDF (the PDF file signature) counts as a served file; books 1301
        // and 1302 are served and 9999 is not.
        assertTrue(standIn("/static/textbook/book/1301.pdf", null, null).startsWith("%PDF"));
        assertTrue(standIn("/static/textbook/book/1302.pdf", null, null).startsWith("%PDF"));
        assertFalse(standIn("/static/textbook/book/9999.pdf", null, null).startsWith("%PDF"));
    }

    /** Unknown or missing ids get the servers' error form (HTTP 200, a non-zero code). */
    @Test
    public void unknownIdsGetTheErrorForm() throws Exception {
        JSONObject phone = signInOnPhone("13800003303");
        String cookie = "1&_token=" + phone.getLong("uid") + "&" + phone.getString("token") + ";";
        // Each row holds a path and a form body; a null body means the call is a GET.
        for (String[] call : new String[][] {
                {"/mobile/album/read/queryReadRecord?recordId=99", null},
                {"/mobile/user/ugc/queryDetail?recordId=99", null},
                {"/mobile/album/course/queryUnitTest?testId=99", null},
                {"/mobile/user/subscribe/add", "type=1"},
                {"/mobile/user/account/modify", "nickName=Kiki"}}) {
            // A raw HttpURLConnection is used here, so the status code and the body can be checked
            // apart.
            java.net.HttpURLConnection request = (java.net.HttpURLConnection)
                    new java.net.URL("http://passport.service.example" + call[0]).openConnection();
            request.setRequestProperty("Cookie", cookie);
            if (call[1] != null) {
                // setDoOutput together with a written body makes HttpURLConnection send a POST.
                request.setDoOutput(true);
                request.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                request.getOutputStream().write(call[1].getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            // The status is checked first: HttpURLConnection's getInputStream throws on a 4xx or
            // 5xx status, so a 200 is needed before the body can be read and its ret checked for a
            // non-zero value.
            assertEquals(call[0], 200, request.getResponseCode());
            String reply = new String(request.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            assertFalse(call[0] + " " + reply, new JSONObject(reply).getInt("ret") == 0);
        }
    }
}
