/*
 * Tests AccountManager's account, child and persistence rules and AccountWebService's refresh
 * against a LocalWebServer that answers every path. The handler counts each request and replies
 * with whatever status and body the test last set, so a test changes those fields between
 * refreshes to script the server. refreshError turns the service's callback into a blocking
 * result, and the test subscribes to EventBus to catch QuotaException posts. AccountManager.init
 * is called again mid-test to check what the manager restores from storage.
 */
package com.ximalaya.ting.kid.data.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient;
import com.ximalaya.ting.kid.domain.exception.PayloadException;
import com.ximalaya.ting.kid.domain.exception.network.ResponseException;
import com.ximalaya.ting.kid.domain.exception.quota.QuotaException;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** J26: the account/session holder and the account web service over a local server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Written by the test thread and read by the server's handler thread, hence volatile.
     */
    private volatile int status = 200;
    private volatile String body = "{\"ret\":0}";
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * A copy-on-write list, because EventBus adds to it from the network thread while the test
     * thread polls it.
     */
    private final List<Object> posted = new java.util.concurrent.CopyOnWriteArrayList<>();
    private AccountManager accounts;
    private AccountWebService service;

    @Before
    public void setUp() throws Exception {
        // The context path "/" matches every request path, so every request the service sends is
        // counted here.
        server = LocalWebServer.start(app, "/", exchange -> {
            requests.incrementAndGet();
            LocalWebServer.reply(exchange, status, body);
        });
        AccountManager.init(app);
        accounts = AccountManager.getInstance();
        service = new AccountWebService(app, WebServiceClient.getInstance(), accounts, null);
        // EventBus keeps the registered object until unregistered, so tearDown's unregister stops
        // an old test instance from collecting posts meant for a later one.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop(0);
    }

    @Subscribe
    public void onQuota(QuotaException e) {
        posted.add(e);
    }

    /**
     * Logs in with only a uid, then attaches one child per id, each named "c" followed by its id;
     * logIn(7, 1, 2) gives children 1 and 2.
     */
    private void logIn(long uid, long... childIds) {
        Account.BasicInfo info = new Account.BasicInfo();
        info.uid = uid;
        accounts.loginWithBasicInfo(info);
        List<Child> children = new ArrayList<>();
        for (long id : childIds) {
            children.add(new Child().setId(id).setName("c" + id));
        }
        accounts.setChildren(children);
    }

    private Throwable refreshError() throws Exception {
        // Completes with the error, or with null on success; get fails the test with a
        // TimeoutException if no callback arrives within 10 seconds.
        CompletableFuture<Throwable> error = new CompletableFuture<>();
        service.refreshAccountState(new TingService.CallbackAdapter<Void>() {
            @Override
            protected void handleError(Throwable e) {
                error.complete(e);
            }

            @Override
            protected void handleSuccess(Void v) {
                error.complete(null);
            }
        });
        return error.get(10, TimeUnit.SECONDS);
    }

    /** A login-invalid reply (ret 50) to a signed-in refresh becomes QuotaException, also posted for re-login. */
    @Test
    public void loginInvalidReplyBecomesQuotaException() throws Exception {
        logIn(7, 1);
        body = "{\"ret\":50,\"msg\":\"login invalid\"}";

        assertTrue(refreshError() instanceof QuotaException);
        // posted on the network thread right after the callback
        for (int i = 0; i < 2000 && posted.isEmpty(); i++) {
            // Polls for up to 2000 × 10 ms = 20 seconds for the post that follows the callback.
            Thread.sleep(10);
        }
        assertEquals(1, posted.size());
    }

    @Test
    public void failedStatusMapsToLoginDenialOrServerError() throws Exception {
        logIn(7, 1);
        status = 500;
        body = "{\"ret\":50}";
        // With status 500, ret 50 in the body still yields QuotaException.
        assertTrue(refreshError() instanceof QuotaException);
        status = 401;
        body = "{}";
        // A 401 with an empty JSON body becomes PayloadException.
        assertTrue(refreshError() instanceof PayloadException);
        status = 503;
        body = "{\"msg\":\"busy\"}";
        Throwable e = refreshError();
        assertTrue(e instanceof ResponseException);
        // A 503 becomes ResponseException carrying the body's msg as its message.
        assertEquals("busy", e.getMessage());
    }

    /** VIP state and expiry come from the parent block and are announced as an account-state change. */
    @Test
    public void refreshAppliesVipStateAndExpiry() throws Exception {
        logIn(7, 1);
        int[] stateChanges = new int[1];
        accounts.addAccountListener(new AccountChangeListener() {
            @Override
            public void onAccountChanged() {
            }

            @Override
            public void onAccountStateChanged() {
                stateChanges[0]++;
            }
        });
        // vipType 1 with an expiry string should make the account VIP with a positive expiry and
        // announce exactly one state change.
        body = "{\"ret\":0,\"data\":{\"parent\":{\"vipType\":1,\"expiryTime\":\"2031-05-06 07:08:09\","
                + "\"privileges\":{\"openAccount\":false}}}}";

        assertNull(refreshError());
        assertTrue(service.isCurrentAccountVip());
        assertTrue(accounts.getAccount().getExpiryTimeMs() > 0);
        assertEquals(1, stateChanges[0]);

        // vipType 0 with a blank expiry should clear VIP and leave the expiry at 0.
        body = "{\"ret\":0,\"data\":{\"parent\":{\"vipType\":0,\"expiryTime\":\"\",\"privileges\":{}}}}";
        assertNull(refreshError());
        assertFalse(accounts.isVip());
        assertEquals(0, accounts.getAccount().getExpiryTimeMs());
    }

    /** A refused refresh (non-zero ret) reaches the caller as an error. */
    @Test
    public void refusedRefreshReportsAnError() throws Exception {
        logIn(7, 1);
        body = "{\"ret\":1,\"msg\":\"refused\"}";
        assertTrue(refreshError() instanceof ResponseException);
    }

    @Test
    public void refreshWithoutLoginFailsWithoutRequest() throws Exception {
        // Without a login the refresh fails with IllegalStateException and no request ever reaches
        // the server.
        assertTrue(refreshError() instanceof IllegalStateException);
        assertEquals(0, requests.get());
    }

    @Test
    public void selectedChildFallsBackToFirstAndSelectionPersists() {
        logIn(7, 1, 2);
        // No child has been selected yet, so the first child in the list, id 1, is returned.
        assertEquals(1, accounts.getSelectedChild().getId());

        accounts.selectChild(2);
        // Re-initialising reloads from storage; the selection of child 2 and parent uid 7 both
        // survive.
        AccountManager.init(app);

        assertEquals(2, AccountManager.getInstance().getSelectedChild().getId());
        assertEquals(7, AccountManager.getInstance().getUserId().getParentId());
    }

    @Test
    public void logoutKeepsSelectedChildAsNamelessDefaultAndNotifies() {
        logIn(7, 3);
        int[] changes = new int[1];
        accounts.addAccountListener(new AccountChangeListener() {
            @Override
            public void onAccountChanged() {
                changes[0]++;
            }

            @Override
            public void onAccountStateChanged() {
            }
        });

        accounts.logout(null);

        assertFalse(accounts.isLoggedIn());
        // After logout the selected child's id 3 remains as the default child, but its name is
        // dropped.
        assertEquals(3, accounts.getDefaultChild().getId());
        assertNull(accounts.getDefaultChild().getName());
        assertEquals(1, changes[0]);
        AccountManager.init(app);
        // The logged-out state is persisted too: a fresh init has no account.
        assertNull(AccountManager.getInstance().getAccount());
    }
}
