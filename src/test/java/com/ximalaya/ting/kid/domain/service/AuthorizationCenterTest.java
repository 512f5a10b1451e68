/*
 * Drives AuthorizationCenter through the real account and content web services, pointed at a local
 * HTTP server. Each test sets that server's reply body and then reads what the registered listener
 * logged and which path was last requested. setUp builds the pieces in dependency order: config,
 * the account manager, the two services that take it, the ServiceLocator that holds them, and then
 * AuthorizationCenter, which reads the locator. It then signs in uid 9 with one child. Tests
 * change VIP state through refreshAccountState, request play info for track types 0, 1 and 2, send
 * the authorisation broadcast, or log out.
 */
package com.ximalaya.ting.kid.domain.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.ximalaya.ting.kid.data.web.LocalWebServer;
import com.ximalaya.ting.kid.data.web.AccountManager;
import com.ximalaya.ting.kid.data.web.AccountWebService;
import com.ximalaya.ting.kid.data.web.WebContentService;
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient;
import com.ximalaya.ting.kid.domain.exception.PayloadException;
import com.ximalaya.ting.kid.domain.exception.network.ResponseException;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.model.track.PlayInfo;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.service.ConfigService;
import com.ximalaya.ting.kid.service.interceptor.UrlRewriteInterceptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * J100: VIP/resource authorisation changes reach listeners, and a VIP track is not handed a play
 * source for a non-VIP account. The signed play-url host is fixed in the code, so the app's own
 * UrlRewriteInterceptor (as NetworkInitTask installs it) points every request at a local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthorizationCenterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Written by the test thread and read by the server's handler thread; the handler serves
     * whatever value is current when a request arrives.
     */
    private volatile String body = "{\"ret\":0}";
    /**
     * Request paths in arrival order; tests read the last entry to see which endpoint a call
     * reached.
     */
    private final List<String> paths = new ArrayList<>();
    /**
     * What the listener heard, as strings such as "vip=false", "signed-out" or "42=true", so each
     * test can compare the whole sequence with one list.
     */
    private final List<String> heard = new ArrayList<>();
    private AccountManager accounts;
    private AccountWebService accountService;
    private WebContentService contentService;

    private final AuthorizationCenter.OnAuthorizationChangedListener listener =
            new AuthorizationCenter.OnAuthorizationChangedListener() {
                @Override
                public void onVipAuthorizationChanged(Account account) {
                    // A null account is logged as "signed-out"; any other account is logged with
                    // its VIP flag.
                    heard.add(account == null ? "signed-out" : "vip=" + account.isVip());
                }

                @Override
                public void onResourceAuthorizationChanged(ResId resId, boolean isAuthorized) {
                    // Logs only the resource's id and the flag; for example ResId(100001, 42)
                    // authorised becomes "42=true".
                    heard.add(resId.getId() + "=" + isAuthorized);
                }
            };

    @Before
    public void setUp() throws Exception {
        // Every path under "/" gets HTTP 200 with the current body, so success or refusal is
        // carried only by the body's "ret" field.
        server = LocalWebServer.start(app, "/", exchange -> {
            synchronized (paths) {
                paths.add(exchange.getRequestURI().getPath());
            }
            LocalWebServer.reply(exchange, 200, body);
        });
        ConfigService.getInstance().init(app);
        AccountManager.init(app);
        accounts = AccountManager.getInstance();
        // The account service is built on the same AccountManager that is signed in below, so a
        // state refresh updates that account.
        accountService = new AccountWebService(app, WebServiceClient.getInstance(), accounts, null);
        contentService = new WebContentService(accounts, ConfigService.getInstance(), WebServiceClient.getInstance(), null);
        ServiceLocator.initialize(accountService, contentService, null, null, null, null, null, null);
        // Must run after ServiceLocator.initialize, because it is handed the locator's instance.
        AuthorizationCenter.init(app, ServiceLocator.getInstance());
        AuthorizationCenter.getInstance().addListener(listener);

        // Signs in uid 9 with one child (id 1), so the tests start from a signed-in account; the
        // logout test depends on this.
        Account.BasicInfo info = new Account.BasicInfo();
        info.uid = 9;
        accounts.loginWithBasicInfo(info);
        List<Child> children = new ArrayList<>();
        children.add(new Child().setId(1).setName("kid"));
        accounts.setChildren(children);
    }

    @After
    public void tearDown() {
        // Unregisters the listener so later tests' events are not appended to this instance's log.
        AuthorizationCenter.getInstance().removeListener(listener);
        server.stop(0);
    }

    private void refreshVip(int vipType) throws Exception {
        // Builds a reply with the parent's vipType; 0 is logged as vip=false and 1 as vip=true in
        // the tests below.
        body = "{\"ret\":0,\"data\":{\"parent\":{\"vipType\":" + vipType + ",\"privileges\":{}}}}";
        CompletableFuture<Void> done = new CompletableFuture<>();
        accountService.refreshAccountState(new TingService.CallbackAdapter<Void>() {
            @Override
            protected void handleSuccess(Void v) {
                done.complete(null);
            }
        });
        // Only success completes the future, so a failed refresh shows up here as a timeout after
        // 10 seconds.
        done.get(10, TimeUnit.SECONDS);
        // Runs the callbacks queued on the main looper, so the listener has logged the change
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Completes with either the PlayInfo or the Throwable, so a test can assert on the result's
     * type instead of needing two callbacks.
     */
    private Object playInfo(Track track) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        contentService.getPlayInfo(track, new TingService.CallbackAdapter<PlayInfo>() {
            @Override
            protected void handleSuccess(PlayInfo info) {
                result.complete(info);
            }

            @Override
            protected void handleError(Throwable e) {
                result.complete(e);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    private static Track track(int type) {
        // Id 77 and album 5 are fixed and only the type varies; the id 77 appears in the
        // paid-track path that the first test checks.
        return Track.createBuilder().setId(77).setAlbumId(5).setType(type).build();
    }

    /** A non-VIP account is told so, and its request for an unauthorised VIP track gets no play source. */
    @Test
    public void unauthorisedVipTrackGetsNoSourceForNonVipAccount() throws Exception {
        refreshVip(0);
        assertEquals(List.of("vip=false"), heard);

        // A refusal body (ret 1) is set before the play request, so the request for the type-1
        // track is refused.
        body = "{\"ret\":1,\"msg\":\"not authorised\"}";
        Object result = playInfo(track(1));

        // For a non-VIP account the refusal arrives as a PayloadException.
        assertTrue(result instanceof PayloadException);
        assertTrue(paths.get(paths.size() - 1).startsWith("/mobile/album/trackRecord/palyTrack/77/"));
    }

    @Test
    public void refusalForVipAccountIsAServerFaultNotAPurchase() throws Exception {
        // The account is VIP this time, so the same refusal has to be reported differently.
        refreshVip(1);
        assertEquals(List.of("vip=true"), heard);
        body = "{\"ret\":1}";

        Object result = playInfo(track(2));

        assertTrue(result instanceof ResponseException);
        // Asserts that the refusal is a plain ResponseException and not the PayloadException
        // subtype a non-VIP account gets.
        assertFalse(result instanceof PayloadException);
    }

    @Test
    public void freeTrackUsesFreePlayInfoEndpoint() throws Exception {
        // The result is not checked; only the endpoint that the type-0 track reaches matters.
        body = "{\"ret\":1}";
        playInfo(track(0));

        assertEquals("/mobile/album/trackRecord/queryFreeOfPaidTrackRecords", paths.get(paths.size() - 1));
    }

    @Test
    public void resourceAuthorisationBroadcastReachesOnlyCurrentListeners() {
        // The ResId is cast to Serializable so that the Serializable overload of putExtra is
        // chosen.
        Intent intent = new Intent("action.authorization_changed")
                .putExtra("key.resId", (java.io.Serializable) new ResId(100001, 42))
                .putExtra("key.authorization", true);
        app.sendBroadcast(intent);
        // The broadcast is delivered on the main looper, so the looper is idled before the
        // listener is removed.
        ShadowLooper.idleMainLooper();
        AuthorizationCenter.getInstance().removeListener(listener);
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();

        // Only the first broadcast was heard, because the listener had been removed before the
        // second one.
        assertEquals(List.of("42=true"), heard);
    }

    @Test
    public void accountSwitchAnnouncesVipStateOfNewAccount() {
        // Logout is called with no callback; the listener is expected to report a null account,
        // logged as "signed-out".
        accounts.logout(null);
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("signed-out"), heard);
    }
}
