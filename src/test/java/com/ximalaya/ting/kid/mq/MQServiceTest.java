/*
 * Checks how the MQ service filters remote commands before they reach the app over EventBus. A
 * "user_login" command passes only if its nonce equals the one stored in the "MQServiceContext"
 * preferences, and it clears that nonce so a repeat is dropped; other commands pass with no nonce
 * and non-JSON input is ignored. Each test starts the service from the intent MQService.subscribe
 * sends, then feeds commands to handleCommand directly. One test runs the built QR login screen
 * against a local web server. Another checks that an unreachable broker drives the shared
 * connection state to FAIL, and tearDown waits for that same state before destroying the service.
 */
package com.ximalaya.ting.kid.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jaltalor.platform.utils.AppContext;
import com.sun.net.httpserver.HttpServer;
import com.ximalaya.ting.kid.LoginActivity;
import com.ximalaya.ting.kid.ShadowEncryptUtil;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.data.web.LocalWebServer;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.mq.state.ConnectionState;
import com.ximalaya.ting.kid.service.startup.TaskConstants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * J27: remote device login over MQ. The QR login screen stores a nonce in "MQServiceContext" and
 * subscribes; a delivered "user_login" command reaches the app (EventBus) only with that nonce.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MQServiceTest {

    /**
     * EventBus subscriber that records every String posted on the default bus, in order; it is
     * public and static so EventBus can find its method.
     */
    public static class Receiver {
        final List<String> got = new ArrayList<>();

        @Subscribe
        public void onCommand(String msg) {
            got.add(msg);
        }
    }

    private Application app;
    private ServiceController<MQService> controller;
    private MQService service;
    /**
     * One receiver per test instance, registered in setUp and unregistered in tearDown.
     */
    private final Receiver receiver = new Receiver();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // The broker host setting: never the host the code names.
        TaskConstants.cachedValue = "127.0.0.1";
        // Clears the shared connection state so a FAIL left by an earlier test does not satisfy
        // awaitState at once.
        MQStateLiveData.getInstance().setValue(null);
        EventBus.getDefault().register(receiver);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Unregistered first so nothing posted while the service shuts down is recorded.
        EventBus.getDefault().unregister(receiver);
        if (controller != null) {
            // Lets the connection attempt end and its state reach the main thread before the
            // next test, so the shared live data is not left with a dropped post.
            awaitState(ConnectionState.FAIL);
            controller.destroy();
        }
        // Clears the host override so later tests see no broker host.
        TaskConstants.cachedValue = null;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("MQServiceContext", Context.MODE_PRIVATE);
    }

    /** Starts the service from the intent MQService.subscribe sends, as Android would. */
    private void subscribe() {
        // Under Robolectric subscribe only records the start intent; the service is then built
        // from that intent and given one start command (flags 0, start id 1).
        MQService.subscribe(app);
        Intent intent = shadowOf(app).getNextStartedService();
        controller = Robolectric.buildService(MQService.class, intent).create().startCommand(0, 1);
        service = controller.get();
    }

    /**
     * Builds a login command carrying only cmd and nonce.
     */
    private static String login(String nonce) {
        return "{\"cmd\":\"user_login\",\"nonce\":\"" + nonce + "\"}";
    }

    /**
     * Polls for up to 20 s, sleeping 20 ms between checks and idling the main looper so posted
     * state changes land; it returns quietly on timeout, so callers assert the state themselves.
     */
    private static void awaitState(ConnectionState state) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (MQStateLiveData.getInstance().getValue() != state && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void loginCommandWithTheStoredNonceReachesTheAppOnce() {
        // commit writes synchronously, so the nonce is stored before the service reads it.
        prefs().edit().putString("nonce", "n-1").commit();
        subscribe();

        service.handleCommand(login("n-1"));
        // The second identical command finds no stored nonce and is dropped, so the receiver holds
        // exactly one message.
        service.handleCommand(login("n-1"));

        assertEquals(List.of(login("n-1")), receiver.got);
        assertNull(prefs().getString("nonce", null));
    }

    @Test
    public void loginCommandWithAnotherNonceIsDroppedAndTheNonceKept() {
        prefs().edit().putString("nonce", "n-1").commit();
        subscribe();
        service.handleCommand(login("n-2"));
        assertTrue(receiver.got.isEmpty());
        // A mismatched nonce leaves the stored one in place for a later, correct command.
        assertEquals("n-1", prefs().getString("nonce", null));
    }

    @Test
    public void loginCommandWithoutAStoredNonceIsDropped() {
        prefs().edit().remove("nonce").commit();
        subscribe();
        // Both an empty nonce and a missing nonce key are dropped when nothing is stored.
        service.handleCommand(login(""));
        service.handleCommand("{\"cmd\":\"user_login\"}");
        assertTrue(receiver.got.isEmpty());
    }

    @Test
    public void otherCommandsPassWithoutANonce() {
        subscribe();
        String pay = "{\"cmd\":\"pay_success\"}";
        service.handleCommand(pay);
        // Text that is not JSON is ignored without an exception; only the payment command reaches
        // the app.
        service.handleCommand("not json");
        assertEquals(List.of(pay), receiver.got);
    }

    /**
     * Through the built QR login: opening it stores its code's nonce and starts the service; the
     * login command delivered with that nonce signs the user in and the login screen closes.
     */
    @Test
    @Config(application = TingApplication.class, shadows = {ShadowMMKV.class, ShadowEncryptUtil.class},
            instrumentedPackages = "com.tencent.mmkv")
    public void qrLoginAppliesTheLoginCommandWithItsNonce() throws Exception {
        // Answers the child lookup with one child and the login upload with success; any other
        // path gets 404.
        HttpServer server = LocalWebServer.start(app, "/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/queryByParentId")) {
                LocalWebServer.reply(exchange, 200, "{\"ret\":0,\"data\":{\"children\":[{\"id\":33,\"nickName\":\"Kiki\"}]}}");
            } else if (path.endsWith("/upload_union_login_info")) {
                LocalWebServer.reply(exchange, 200, "{\"code\":10000}");
            } else {
                LocalWebServer.reply(exchange, 404, "{}");
            }
        });
        try {
            ScreenFixture.useThisApplication();
            Navigator.openLoginWithPhone(false);
            // Builds the login activity from the intent the navigator started.
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            // Lets the screen finish setting up so its nonce is stored before it is read.
            ShadowLooper.idleMainLooper();
            String nonce = prefs().getString("nonce", null);
            assertNotNull(nonce);
            subscribe();

            // The command carries the screen's own nonce plus account fields; uid 7 becomes the
            // signed-in account's id.
            service.handleCommand("{\"cmd\":\"user_login\",\"nonce\":\"" + nonce + "\",\"uid\":7,"
                    + "\"access_token\":\"a-7\",\"refresh_token\":\"r-7\",\"cookie\":\"c&t-7\","
                    + "\"logo_pic\":\"\",\"nick_name\":\"Kiki's parent\"}");

            assertTrue(ScreenFixture.await(login::isFinishing));
            assertEquals(7L, TingApplication.getInstance().getServiceManager().getAccountService()
                    .getCurrentAccount().getId());
        } finally {
            // Stopped in finally so the local port is released even when an assertion fails.
            server.stop(0);
        }
    }

    /** Nothing listens on 127.0.0.1:5672 (the port is fixed in the code). */
    @Test
    public void unreachableBrokerReportsFail() throws InterruptedException {
        subscribe();
        awaitState(ConnectionState.FAIL);
        assertEquals(ConnectionState.FAIL, MQStateLiveData.getInstance().getValue());
    }
}
