package com.ximalaya.ting.kid.xmplayeradapter.punch300;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.FileCache;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.playerservice.internal.ExtendedRemotePlayerHandle;
import com.ximalaya.ting.kid.playerservice.internal.PlayerService;
import com.ximalaya.ting.kid.playerservice.internal.XPlayerHandle;
import com.ximalaya.ting.kid.playerservice.internal.proxy.impl.DirectProxy;

import org.junit.After;
import org.junit.Test;

/**
 * J67 Daily listening clock-in (punch): play time the app's PunchClient hands to the player (as
 * the punch page's timer does) is added up by a PunchService attached to the app's real bound
 * player, as the player process attaches it (PlayerAdapterContext.init), and read back by the
 * client.
 */
public class PunchServiceTest extends ScreenFixture {

    private PunchService punch;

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
    }

    @Test
    public void playTimeSavedByTheClientIsAddedUpInThePlayer() {
        attachToPlayer();
        assertEquals(0, PunchClient.Companion.getInstance().getPlayTime());

        PunchClient.Companion.getInstance().savePlayTime(120);

        assertTrue(await(() -> PunchClient.Companion.getInstance().getPlayTime() == 120));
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
