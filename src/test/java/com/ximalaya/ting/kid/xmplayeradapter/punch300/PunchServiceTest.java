package com.ximalaya.ting.kid.xmplayeradapter.punch300;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.FileCache;
import com.ximalaya.ting.kid.data.web.LocalWebServer;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.playerservice.internal.ExtendedRemotePlayerHandle;
import com.ximalaya.ting.kid.playerservice.internal.PlayerService;
import com.ximalaya.ting.kid.playerservice.internal.XPlayerHandle;
import com.ximalaya.ting.kid.playerservice.internal.proxy.impl.DirectProxy;
import com.ximalaya.ting.kid.widget.dialog.PunchResultDialog;
import com.ximalaya.ting.kid.xmplayeradapter.xypunch.XyPunchClient;
import com.ximalaya.ting.kid.xmplayeradapter.xypunch.XyPunchData;
import com.ximalaya.ting.kid.xmplayeradapter.xypunch.XyPunchService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * J67 Daily listening clock-in (punch): with the clock-in activity served locally, play past its
 * daily time punches through the app's XyPunchService and shows the result dialog; play time the
 * app's PunchClient hands to the player is added up by a PunchService attached to the app's real
 * bound player, as the player process attaches both (PlayerAdapterContext.init).
 */
public class PunchServiceTest extends ScreenFixture {

    /** The clock-in activity served for the signed-in user: one minute a day. */
    private static final String ACTIVITY = "{\"code\":0,\"data\":{\"uid\":1,\"activityId\":7,"
            + "\"activityTitle\":\"Spring\",\"dailyTime\":1,\"isValid\":true}}";
    /** The served answer to the day's clock-in. */
    private static final String CLOCKED_IN = "{\"code\":0,\"data\":{\"uid\":1,\"prize\":\"VIP\"}}";

    private PunchService punch;
    private XyPunchService xyPunch;

    /** A PunchService on the running player, as PlayerAdapterContext makes one in the player process. */
    private PunchService attachToPlayer() {
        assertTrue(await(() -> PlayerService.getInstance() != null));
        XPlayerHandle handle = new ExtendedRemotePlayerHandle(
                new DirectProxy(PlayerService.getInstance().getPlayerEngine()));
        punch = new PunchService(TingApplication.getInstance(), ServiceLocator.getInstance());
        punch.attach((XPlayerHandle) handle.fork());
        idleOneSecond();
        return punch;
    }

    @After
    public void releasePunch() {
        if (punch != null) {
            punch.release();
        }
        if (xyPunch != null) {
            xyPunch.release();
        }
    }

    /**
     * A signed-in user plays past the served activity's daily minute: the app's XyPunchService on
     * the player clocks in and MainActivity shows the finished result dialog.
     */
    @Test
    public void playingPastTheDailyTimeClocksInAndShowsTheResult() throws Exception {
        restoreSignedInAccount(savedAccount(1L), null);
        List<String> requested = new CopyOnWriteArrayList<>();
        server = LocalWebServer.start(TingApplication.getInstance(), "/miroria-activity/api/clockInActivity/", ex -> {
            requested.add(ex.getRequestURI().getPath());
            LocalWebServer.reply(ex, 200, ex.getRequestURI().getPath().endsWith("/latest") ? ACTIVITY : CLOCKED_IN);
        });
        assertTrue(await(() -> PlayerService.getInstance() != null));
        xyPunch = new XyPunchService(TingApplication.getInstance(), ServiceLocator.getInstance());
        xyPunch.attachPlayer((XPlayerHandle) new ExtendedRemotePlayerHandle(
                new DirectProxy(PlayerService.getInstance().getPlayerEngine())).fork());
        XyPunchClient.getInstance().startPunch();
        // The service counts play only once the served activity is loaded (it then stores the
        // activity's id); the request reaching the server is not enough on a loaded machine.
        FileCache stored = new FileCache(TingApplication.getInstance(), "xy_punch_data_dir");
        assertTrue(await(() -> stored.read("xy_punch_data") instanceof XyPunchData
                && ((XyPunchData) stored.read("xy_punch_data")).getPunchId() == 7));

        XyPunchClient.getInstance().addPlayTime(61);

        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof PunchResultDialog));
        assertTrue(requested.toString(), requested.get(requested.size() - 1).endsWith("/clockIn"));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("恭喜完成打卡"));
    }

    @Test
    public void theSameAmountSavedTwiceCountsTwice() {
        attachToPlayer();
        PunchClient.Companion.getInstance().savePlayTime(60);
        assertTrue(await(() -> PunchClient.Companion.getInstance().getPlayTime() == 60));

        PunchClient.Companion.getInstance().savePlayTime(60);

        assertTrue(await(() -> PunchClient.Companion.getInstance().getPlayTime() == 120));
    }

    @Test
    public void playTimeStoredOnAnEarlierDayIsNotCarriedOver() {
        FileCache storage = new FileCache(TingApplication.getInstance(), "punch_data_dir");
        storage.write("KEY_PUNCH_DATA", new PunchData(System.currentTimeMillis() - 2 * 86400000L, 500, false, false));

        attachToPlayer();

        assertEquals(0, PunchClient.Companion.getInstance().getPlayTime());
        PunchClient.Companion.getInstance().savePlayTime(30);
        assertTrue(await(() -> PunchClient.Companion.getInstance().getPlayTime() == 30));
        Object saved = storage.read("KEY_PUNCH_DATA");
        assertNotNull(saved);
        assertEquals(30, ((PunchData) saved).getPlayTime());
    }
}
