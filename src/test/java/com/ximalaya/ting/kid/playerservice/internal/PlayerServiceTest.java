/*
 * Drives the player service through a PlayerHandle taken from a PlayerServiceFixture, which
 * supplies the app, a started service and a track list. Each test sets a source and then polls the
 * handle with the fixture's await until the expected track and state appear. A track ending is
 * simulated by idling the main looper past the fixture's TRACK_MS, so completion, repeat and loop
 * behaviour are checked without waiting in real time. A fresh fixture is built before each test
 * and destroyed after it, so no handle or service state carries from one test to the next.
 */
package com.ximalaya.ting.kid.playerservice.internal;

import static com.ximalaya.ting.kid.playerservice.internal.PlayerServiceFixture.await;
import static com.ximalaya.ting.kid.playerservice.internal.PlayerServiceFixture.mode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** J57: the bound player service plays a media list through a PlayerHandle. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerServiceTest {

    private PlayerServiceFixture fx;
    /**
     * Set by playFirst or directly by a test; every helper reads it, so it must be assigned before
     * playing is called.
     */
    private PlayerHandle handle;

    @Before
    public void setUp() throws Exception {
        fx = new PlayerServiceFixture();
    }

    @After
    public void tearDown() {
        fx.destroy();
    }

    /**
     * Shared start for tests that begin on the first track; tests that need another starting track
     * or a start position call startService themselves.
     */
    private void playFirst() throws InterruptedException {
        handle = fx.startService();
        handle.setSource(fx.tracks.get(0));
        assertTrue(await(() -> handle.getPlayerState().isStarted()));
    }

    private boolean playing(Media media) throws InterruptedException {
        // Both conditions must hold at once, so a track that is current but not yet started does
        // not count as playing.
        return await(() -> media.equals(handle.getCurrentMedia()) && handle.getPlayerState().isStarted());
    }

    @Test
    public void handleFromPlayerHelperPlaysPausesAndResumes() throws Exception {
        fx.startService();
        // Under Robolectric, bindService only connects if a binder is registered for the
        // component, so the running service's own onBind result is handed to the app shadow.
        shadowOf(fx.app).setComponentNameAndServiceForBindService(
                new ComponentName(fx.app, PlayerService.class),
                fx.service().get().onBind(new Intent(fx.app, PlayerService.class)));
        PlayerHandle[] created = new PlayerHandle[1];
        // A one-slot array lets the lambda store the handle that PlayerHelper creates once the
        // bind completes.
        PlayerHelper.getInstance().addListener(h -> created[0] = h);
        // Idling the main looper delivers the bind callback; without it created[0] would still be
        // null.
        ShadowLooper.idleMainLooper();
        handle = created[0];
        assertNotNull(handle);

        handle.setSource(fx.tracks.get(0));
        assertTrue(playing(fx.tracks.get(0)));
        handle.pause();
        assertTrue(await(() -> handle.getPlayerState().isSuspended()));
        handle.resume();
        assertTrue(await(() -> handle.getPlayerState().isStarted()));
    }

    @Test
    public void forwardAndBackwardFollowListOrder() throws Exception {
        playFirst();
        // On the first track there is nothing before it but there is a track after it.
        assertFalse(handle.hasPrevMedia());
        assertTrue(handle.hasNextMedia());

        handle.schedule(SchedulingType.FORWARD);
        assertTrue(playing(fx.tracks.get(1)));
        assertTrue(handle.hasPrevMedia());
        handle.schedule(SchedulingType.BACKWARD);
        assertTrue(playing(fx.tracks.get(0)));
    }

    @Test
    public void completionPlaysNextAndListEndsAfterLast() throws Exception {
        handle = fx.startService();
        handle.setSource(fx.tracks.get(1));
        assertTrue(playing(fx.tracks.get(1)));

        // TRACK_MS plus one second of slack lets track 1 end, so the player moves on to track 2 by
        // itself.
        ShadowLooper.idleMainLooper(PlayerServiceFixture.TRACK_MS + 1000, TimeUnit.MILLISECONDS);
        assertTrue(playing(fx.tracks.get(2)));
        assertFalse(handle.hasNextMedia());
        // A second advance ends track 2, the last one, so the player finishes and keeps the last
        // track as current instead of wrapping.
        ShadowLooper.idleMainLooper(PlayerServiceFixture.TRACK_MS + 1000, TimeUnit.MILLISECONDS);
        assertTrue(await(() -> handle.getPlayerState().isFinished()));
        assertEquals(fx.tracks.get(2), handle.getCurrentMedia());
    }

    @Test
    public void repeatOneModeReplaysTheSameTrack() throws Exception {
        playFirst();
        // The test name describes mode 1 as repeat-one; idling lets the configuration reach the
        // service before the track is run out.
        handle.setConfiguration(mode(1));
        ShadowLooper.idleMainLooper();

        ShadowLooper.idleMainLooper(PlayerServiceFixture.TRACK_MS + 1000, TimeUnit.MILLISECONDS);
        assertTrue(await(() -> handle.getPlayerState().isStarted()));
        assertEquals(fx.tracks.get(0), handle.getCurrentMedia());
    }

    @Test
    public void loopModeWrapsFromLastToFirst() throws Exception {
        handle = fx.startService();
        handle.setSource(fx.tracks.get(2));
        assertTrue(playing(fx.tracks.get(2)));
        assertFalse(handle.hasNextMedia());

        // The test name describes mode 3 as looping; hasNextMedia turns true only once the
        // configuration is applied, hence the await.
        handle.setConfiguration(mode(3));
        assertTrue(await(() -> handle.hasNextMedia()));
        handle.schedule(SchedulingType.FORWARD);
        assertTrue(playing(fx.tracks.get(0)));
    }

    @Test
    public void sourceSetWithPositionStartsThere() throws Exception {
        handle = fx.startService();
        handle.setSource(fx.tracks.get(0), 3);
        assertTrue(playing(fx.tracks.get(0)));
        // After half a second of looper time the reported position is still 3, the value passed to
        // setSource.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(3, handle.getPlayingPosition());
    }
}
