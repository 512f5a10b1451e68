/*
 * Drives a running player service through the playback notification's button actions and checks
 * the player's state, its current track and the notification posted under id 2. The actions are
 * sent as plain broadcasts on the test application. Each test starts with the fixture's first
 * track already playing. press sends one action and drains the main looper so main-thread
 * receivers run, while await polls for state changes the service reports later. The last test
 * treats the fixture's third track as the list's last.
 */
package com.ximalaya.ting.kid.xmplayeradapter.receiver;

import static com.ximalaya.ting.kid.playerservice.internal.PlayerServiceFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.internal.PlayerServiceFixture;
import com.ximalaya.ting.kid.xmplayeradapter.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** J59: the playback notification's button broadcasts drive the player service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotifyBroadcastReceiverTest {

    private PlayerServiceFixture fx;
    private PlayerHandle handle;

    @Before
    public void setUp() throws Exception {
        fx = new PlayerServiceFixture();
        // The handle is bound to the started service; every test drives and checks the player only
        // through it and the broadcasts.
        handle = fx.startService();
        handle.setSource(fx.tracks.get(0));
        // Setup waits until the first track has really started, so each test presses buttons
        // against a playing player; without the wait a toggle could arrive before playback begins
        // and flip the wrong way.
        assertTrue(await(() -> handle.getPlayerState().isStarted()));
    }

    @After
    public void tearDown() {
        fx.destroy();
    }

    private void press(String action) {
        // The broadcast is only queued here; idling the main looper below delivers it before the
        // caller asserts anything.
        fx.app.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    private NotificationManager notifications() {
        return (NotificationManager) fx.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void toggleButtonPausesThenResumes() throws Exception {
        // The toggle flips between suspended and started, so the second press must find the player
        // suspended; the await between the two presses is what guarantees that.
        press("com.ximalaya.ting.kid.action_toggle_playing");
        assertTrue(await(() -> handle.getPlayerState().isSuspended()));
        press("com.ximalaya.ting.kid.action_toggle_playing");
        assertTrue(await(() -> handle.getPlayerState().isStarted()));
    }

    @Test
    public void nextAndPreviousButtonsMoveThroughTheList() throws Exception {
        press("com.ximalaya.ting.kid.action_forward");
        assertTrue(await(() -> fx.tracks.get(1).equals(handle.getCurrentMedia())
                && handle.getPlayerState().isStarted()));
        press("com.ximalaya.ting.kid.action_backward");
        assertTrue(await(() -> fx.tracks.get(0).equals(handle.getCurrentMedia())
                && handle.getPlayerState().isStarted()));
    }

    @Test
    public void closeWhilePlayingPausesAndKeepsTheNotification() throws Exception {
        // Close while playing only suspends the player; the notification under id 2 stays posted.
        press("com.ximalaya.ting.kid.action_close");
        assertTrue(await(() -> handle.getPlayerState().isSuspended()));
        assertNotNull(shadowOf(notifications()).getNotification(2));
    }

    @Test
    public void closeWhenStoppedClearsTheNotification() throws Exception {
        // Stopping first leaves the player idle with the notification still posted. Close then
        // removes it before the press returns, so no await is needed, and the player stays idle
        // rather than restarting.
        handle.stop();
        assertTrue(await(() -> handle.getPlayerState().isIdle()));
        assertNotNull(shadowOf(notifications()).getNotification(2));
        press("com.ximalaya.ting.kid.action_close");
        assertNull(shadowOf(notifications()).getNotification(2));
        assertTrue(handle.getPlayerState().isIdle());
    }

    @Test
    public void nextButtonTurnsDisabledOnTheLastTrack() throws Exception {
        // On the first track the next icon is the enabled one, either its normal or its pressed
        // drawable; both are accepted.
        assertTrue(nextIcon() == R.drawable.ic_notification_next
                || nextIcon() == R.drawable.ic_notification_next_pressed);

        press("com.ximalaya.ting.kid.action_forward");
        assertTrue(await(() -> fx.tracks.get(1).equals(handle.getCurrentMedia())
                && handle.getPlayerState().isStarted()));
        press("com.ximalaya.ting.kid.action_forward");
        assertTrue(await(() -> fx.tracks.get(2).equals(handle.getCurrentMedia())
                && handle.getPlayerState().isStarted()));
        // After two forwards the third track plays, and the next icon must be one of the two
        // disabled drawables.
        assertTrue(nextIcon() == R.drawable.ic_notification_next_disable
                || nextIcon() == R.drawable.ic_notification_next_disable_white);
    }

    /** The next button's icon in the expanded view of the playback notification (id 2). */
    private int nextIcon() {
        Notification notification = shadowOf(notifications()).getNotification(2);
        // The expanded RemoteViews is applied into a throwaway FrameLayout so its ImageView can be
        // found; the shadow's getCreatedFromResId then tells which drawable resource the icon was
        // built from.
        View view = notification.bigContentView.apply(fx.app, new FrameLayout(fx.app));
        ImageView next = view.findViewById(R.id.img_next);
        return shadowOf(next.getDrawable()).getCreatedFromResId();
    }
}
