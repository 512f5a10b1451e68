/*
 * Configures the RiskVerifyManager singleton with a device provider that returns fixed values. Its
 * HTTP config's customizeRequest rewrites every request to the local server's host and port,
 * keeping the path and query. The server records each request URI in seen and answers with the
 * current reply. Tests call verify or verifyWithBizType, then waitFor polls, idling the main
 * looper, until the captcha dialog appears or the callback writes to results.
 */
package com.ximalaya.ting.android.tool.risk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;
import com.ximalaya.ting.kid.data.web.LocalWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** J128: the risk check asks its server, then opens the captcha dialog or hands back the token. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RiskVerifyManagerTest {

    private HttpServer server;
    private volatile String reply;
    /**
     * Copy-on-write lists because the server thread and the callback add entries while the test
     * thread reads them.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    private final List<String> results = new CopyOnWriteArrayList<>();
    private FragmentActivity activity;

    /**
     * Results are kept as "ok <token>" or "fail <code>" so tests can compare plain strings.
     */
    private final RiskCallback callback = new RiskCallback() {
        @Override
        public void onSuccess(String token) {
            results.add("ok " + token);
        }

        @Override
        public void onFail(int code, String msg) {
            results.add("fail " + code);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            seen.add(ex.getRequestURI().toString());
            LocalWebServer.reply(ex, 200, reply);
        });
        server.start();
        final int port = server.getAddress().getPort();
        RiskConfig config = new RiskConfig.Builder()
                .setDeviceProvider(new RiskConfig.DeviceProvider() {
                    @Override
                    public String getDeviceId() {
                        // The device id "dev" and user id 5 appear as sessionId and uid in the
                        // query strings checked below.
                        return "dev";
                    }

                    @Override
                    public long getUserId() {
                        return 5;
                    }

                    @Override
                    public String signUrl(String url) {
                        return "c=1";
                    }
                })
                .setHttpConfig(new RiskConfig.HttpConfig() {
                    @Override
                    public OkHttpClient createClient() {
                        return new OkHttpClient();
                    }

                    @Override
                    public void customizeRequest(Request.Builder builder) {
                        // The builder is built only to read its current URL; swapping scheme, host
                        // and port keeps the path and query the manager produced.
                        HttpUrl url = builder.build().url();
                        builder.url(url.newBuilder().scheme("http").host("127.0.0.1").port(port).build());
                    }
                })
                .build();
        RiskVerifyManager.getInstance().init(null, config);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String local(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 800 rounds of 25 ms, about 20 seconds; sleeping before idling lets background work
        // post to the main looper first.
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private CaptchaDialogFragment captcha() {
        return (CaptchaDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("RiskVerifyDialogFragment");
    }

    @Test
    public void needCaptchaOpensTheCaptchaDialogOnTheGivenPage() throws Exception {
        // needCaptcha is sent as the string "true" here and as a JSON boolean in the next test;
        // both open the dialog.
        reply = "{\"needCaptcha\":\"true\",\"h5CaptchaUrl\":\"" + local("/captcha/") + "\"}";

        RiskVerifyManager.getInstance().verifyWithBizType(activity, "login", 7, callback);
        waitFor(() -> captcha() != null && captcha().getDialog() != null);

        String verify = seen.get(0);
        // The check request carries bz_type, bpId 7 and sessionId dev in that order, and ends with
        // uid 5 and requestType.
        assertTrue(verify, verify.startsWith("/captcha-web/check/slide/get?bz_type=login&bpId=7&sessionId=dev"));
        assertTrue(verify, verify.endsWith("&uid=5&requestType=xmClient"));
        String page = captcha().getArguments().getString("risk_verify_load_url");
        // Given h5CaptchaUrl ending in "/captcha/", the loaded page starts with
        // ".../captcha?bz_type=login&bpid=7&sessionid=dev", so the trailing slash is gone and bpid
        // and sessionid are lower case.
        assertTrue(page, page.startsWith(local("/captcha?bz_type=login&bpid=7&sessionid=dev")));
        assertTrue(page, page.endsWith("&uid=5"));
        assertTrue(captcha().getDialog().isShowing());
        // No callback fires while the captcha is still open.
        assertTrue(results.isEmpty());
    }

    @Test
    public void closingTheCaptchaReportsAUserCancel() throws Exception {
        reply = "{\"needCaptcha\":true,\"h5CaptchaUrl\":\"" + local("/captcha") + "\"}";
        // verify takes no biz type, otherwise the same flow as above.
        RiskVerifyManager.getInstance().verify(activity, 7, callback);
        waitFor(() -> captcha() != null && captcha().getDialog() != null);

        captcha().getDialog().findViewById(R.id.risk_verify_iv_close).performClick();
        waitFor(() -> !results.isEmpty());

        // Closing gives onFail with code 2, and the dialog fragment is removed.
        assertEquals("fail 2", results.get(0));
        assertNull(captcha());
    }

    @Test
    public void noCaptchaNeededHandsBackTheToken() throws Exception {
        // needCaptcha "false" with a token goes straight to onSuccess with that token, and no
        // dialog is opened.
        reply = "{\"needCaptcha\":\"false\",\"token\":\"t-1\"}";

        RiskVerifyManager.getInstance().verify(activity, 7, callback);
        waitFor(() -> !results.isEmpty());

        assertEquals("ok t-1", results.get(0));
        assertNull(captcha());
        // The check request is still made when no captcha is needed.
        assertNotNull(seen.get(0));
    }
}
