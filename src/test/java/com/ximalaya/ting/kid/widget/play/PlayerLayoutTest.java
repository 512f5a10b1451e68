/*
 * Tests the floating player bar. Each test builds a fresh bar through its attribute-set
 * constructor with a null attribute set and sets it as a plain activity's content. The tests check
 * that the play button calls the host listener, that setPlayInfo fills the titles and position,
 * and how setPlayerGravity moves the bar while it is hidden, in landscape, and when it is
 * dismissed and brought back. The player-service fixture is made before the bar and destroyed
 * after each test.
 */
package com.ximalaya.ting.kid.widget.play;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.playerservice.internal.PlayerServiceFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * J63: the floating player bar. Built as inflation builds it (the attribute-set constructor, which
 * inflates its real layout view_player); activity_main, which holds it, cannot be inflated yet
 * because PunchTipsView is not in the build. PlayerHelper gets the shared player-service fixture's
 * provider, as the other player tests give it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerLayoutTest {

    /**
     * Created first in setUp, before the bar is built, and destroyed in tearDown.
     */
    private PlayerServiceFixture fixture;
    private PlayerLayout bar;
    /**
     * Records listener callbacks in order, so a test checks both which ones ran and that nothing
     * was recorded before listen().
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        fixture = new PlayerServiceFixture();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        bar = new PlayerLayout(activity, null);
        activity.setContentView(bar);
    }

    @After
    public void tearDown() {
        fixture.destroy();
    }

    private void listen() {
        bar.setPlayClickListener(new PlayerLayout.OnPlayClickListener() {
            @Override
            public void onPlay() {
                clicks.add("play");
            }

            @Override
            public void onPause() {
                clicks.add("pause");
            }
        });
    }

    /** With nothing playing, a tap on the bar's play button asks the host to play. */
    @Test
    public void tapOnIdleBarAsksToPlay() {
        // This first click comes before any listener is set; the single "play" expected below
        // shows it is not delivered later.
        bar.findViewById(R.id.view_player).performClick();
        listen();
        bar.findViewById(R.id.view_player).performClick();

        assertEquals(List.of("play"), clicks);
    }

    @Test
    public void playInfoFillsTitlesAndProgress() {
        bar.setPlayInfo(PlayerLayout.PlayInfo.builder()
                .setTrackName("Track").setAlbumName("Album").setPosition(30).setDuration(120).build());

        assertEquals("Track", ((TextView) bar.findViewById(R.id.tv_player_track_name)).getText().toString());
        assertEquals("Album", ((TextView) bar.findViewById(R.id.tv_player_album_name)).getText().toString());
        assertEquals(30, bar.getPosition());
    }

    @Test
    public void hiddenBarTakesNewPositionWithoutShowing() {
        // The bar starts invisible when nothing has been played.
        assertEquals(View.INVISIBLE, bar.getVisibility());

        // Each gravity value changes only translationY here; visibility is checked again
        // afterwards to show repositioning does not reveal the bar.
        bar.setPlayerGravity(2);
        assertEquals(-10f, bar.getTranslationY(), 0.01f);
        bar.setPlayerGravity(1);
        assertEquals(50f, bar.getTranslationY(), 0.01f);
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeKeepsBarAtOrigin() {
        // Under the land qualifier, the gravity that moves a portrait bar to 50 leaves it at 0.
        bar.setPlayerGravity(1);

        assertEquals(0f, bar.getTranslationY(), 0.01f);
    }

    @Test
    public void dismissedBarIsGoneAndComesBackAtOrigin() {
        // The bar is made visible and applyState is called, so the test starts from a shown bar.
        bar.setVisibility(View.VISIBLE);
        bar.applyState();

        bar.setPlayerGravity(3);
        // One second of main-looper time lets any animation started by the gravity change finish
        // before visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, bar.getVisibility());

        bar.setPlayerGravity(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Coming back leaves the bar fully opaque and at its origin.
        assertEquals(1f, bar.getAlpha(), 0.01f);
        assertEquals(0f, bar.getTranslationY(), 0.01f);
    }
}
