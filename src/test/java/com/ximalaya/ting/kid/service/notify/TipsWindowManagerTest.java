package com.ximalaya.ting.kid.service.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.data.web.AccountManager;
import com.ximalaya.ting.kid.data.web.LocalWebServer;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.fragment.childinfo.SettingsFragment;
import com.ximalaya.ting.kid.fragment.exampleclass.ExampleDetailFragment;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.widget.dialog.ActivityRecommendDialog;
import com.ximalaya.ting.kid.widget.dialog.ActivityTipsDialog;
import com.ximalaya.ting.kid.widget.dialog.ExitLoginDialog;
import com.ximalaya.ting.kid.widget.dialog.RecommendDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.service.ServiceManager;
import app.service.api.PopMsgApi;

/**
 * J122 In-app popups & activity tips: TipsWindowManager with the pop-message list MainActivity
 * loads at start (served from 127.0.0.1, the address the pop-message service is created with),
 * ActivityRecommendDialog after an album page and ActivityTipsDialog when a VIP keeps the account.
 */
public class TipsWindowManagerTest extends ScreenFixture {

    private static final String POP_MSGS = "{\"code\":0,\"msg\":\"ok\",\"data\":["
            + "{\"contentType\":2,\"msgTitle\":\"Camp week\",\"msgText\":\"Join the camp\",\"btnText\":\"Join\","
            + "\"linkUrl\":\"itingkid://wireless/me_setting\"},"
            + "{\"contentType\":3,\"msgTitle\":\"Picked for you\",\"msgText\":\"New stories\",\"btnText\":\"Listen\","
            + "\"linkUrl\":\"itingkid://wireless/me_setting\"}]}";

    private final AtomicInteger requests = new AtomicInteger();

    /**
     * The pop-message service is created at this server's address before the app first asks for
     * it; the sandbox's singletons (manager, dialog state) start afresh as in a new process.
     */
    @Before
    @Override
    public void startMain() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            requests.incrementAndGet();
            ex.getResponseHeaders().add("Content-Type", "application/json");
            LocalWebServer.reply(ex, 200, POP_MSGS);
        });
        server.start();
        Field services = ServiceManager.class.getDeclaredField("instance");
        services.setAccessible(true);
        services.set(null, null);
        ServiceManager.getInstance().getService(PopMsgApi.class, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        Constructor<TipsWindowManager> fresh = TipsWindowManager.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        Field manager = TipsWindowManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, fresh.newInstance());
        for (String name : new String[] {"lastDialogTime", "dialogShowing"}) {
            Field field = DialogShowState.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("dialogShowing") ? (Object) false : (Object) 0L);
        }
        super.startMain();
        assertTrue(await(() -> requests.get() > 0));
        // The served list reaches the manager on the main thread some time after the request: wait for it.
        Field popMsgs = TipsWindowManager.class.getDeclaredField("popMsgs");
        popMsgs.setAccessible(true);
        assertTrue(await(() -> {
            try {
                return popMsgs.get(TipsWindowManager.getInstance()) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }));
        idleOneSecond();
    }

    /** Back from an example album (the app ignores back within 500 ms of opening a page). */
    private void backOutOfExampleAlbum(long albumId) throws InterruptedException {
        Navigator.openExampleAlbum(main.getTopFragment(), albumId);
        awaitTop(ExampleDetailFragment.class);
        Thread.sleep(600);
        main.onBackPressed();
        idleOneSecond();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** J122: leaving an album page shows the server's recommendation popup. */
    @Test
    public void leavingAlbumShowsRecommendPopup() throws InterruptedException {
        backOutOfExampleAlbum(21);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof ActivityRecommendDialog);
        assertTrue(dialog.isShowing());
        assertEquals("Picked for you", text(dialog, R.id.tv_title));
        assertEquals("New stories", text(dialog, R.id.tv_desc));
        assertEquals("Listen", text(dialog, R.id.btn_get));
    }

    /** Its button opens the popup's link and keeps the popup away for two days. */
    @Test
    public void recommendButtonOpensLinkAndPostponesTwoDays() throws InterruptedException {
        backOutOfExampleAlbum(21);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_get).performClick();
        idleOneSecond();

        assertFalse(dialog.isShowing());
        assertTrue(await(() -> main.getTopFragment() instanceof SettingsFragment));
        long next = main.getSharedPreferences("tipsWindowRecord.config", 0).getLong("recommendNextShowTime", 0);
        assertTrue(next > System.currentTimeMillis() + TimeUnit.HOURS.toMillis(47));
    }

    /** Closed once, the popup does not come back on the next album in the same run. */
    @Test
    public void recommendPopupShowsOncePerRun() throws InterruptedException {
        backOutOfExampleAlbum(21);
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.btn_close).performClick();
        idleOneSecond();
        backOutOfExampleAlbum(22);

        assertSame(first, ShadowDialog.getLatestDialog());
        assertFalse(first.isShowing());
        assertEquals(0L, main.getSharedPreferences("tipsWindowRecord.config", 0).getLong("recommendNextShowTime", 0));
    }

    /** A signed-in VIP who keeps the account is shown the activity popup instead of the recommendation list. */
    @Test
    public void vipKeepingAccountSeesActivityPopup() {
        Account account = savedAccount(5_200_122L);
        account.setVipType(1);
        restoreSignedInAccount(account, null);
        AccountManager.getInstance().getAccount().setVipType(1);

        SettingsFragment settings = open(new Intent(main, SettingsFragment.class));
        settings.getView().findViewById(R.id.btn_logout).performClick();
        ExitLoginDialog[] ask = new ExitLoginDialog[1];
        assertTrue(await(() -> (ask[0] = child(main.getSupportFragmentManager(), ExitLoginDialog.class)) != null));
        ask[0].getView().findViewById(R.id.btn_cancel).performClick();
        idleOneSecond();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof ActivityTipsDialog);
        assertEquals("Camp week", text(dialog, R.id.tv_title));
        assertEquals("Join", text(dialog, R.id.btn_confirm));
        assertNull(child(main.getSupportFragmentManager(), RecommendDialog.class));
    }
}
