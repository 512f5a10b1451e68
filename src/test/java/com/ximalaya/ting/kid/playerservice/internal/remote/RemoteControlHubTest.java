/*
 * Checks that the player service, once playing the fixture's first track, suspends or resumes
 * playback in response to audio focus changes, the becoming-noisy broadcast and a ringing call.
 * Focus changes are injected by calling the listener of the last focus request that Robolectric's
 * AudioManager shadow recorded, so the service must have requested focus when it started playing.
 */
package com.ximalaya.ting.kid.playerservice.internal.remote;

import static com.ximalaya.ting.kid.playerservice.internal.PlayerServiceFixture.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.internal.PlayerServiceFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** J58: system events reach the player service as pauses and resumes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteControlHubTest {

    private PlayerServiceFixture fx;
    private PlayerHandle handle;

    @Before
    public void setUp() throws Exception {
        fx = new PlayerServiceFixture();
        handle = fx.startService();
        handle.setSource(fx.tracks.get(0));
        // Each test starts from a started player, which also guarantees that a focus request has
        // been made for focusChange to find.
        assertTrue(await(() -> handle.getPlayerState().isStarted()));
    }

    @After
    public void tearDown() {
        fx.destroy();
    }

    private void focusChange(int change) {
        AudioManager audioManager = (AudioManager) fx.app.getSystemService(Context.AUDIO_SERVICE);
        // getLastAudioFocusRequest returns only the latest request, so a test that makes the
        // service ask for focus again would reach the newer listener.
        shadowOf(audioManager).getLastAudioFocusRequest().listener.onAudioFocusChange(change);
    }

    @Test
    public void audioFocusLossPausesPlayback() throws Exception {
        focusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(await(() -> handle.getPlayerState().isSuspended()));
    }

    @Test
    public void transientFocusLossResumesWhenFocusReturns() throws Exception {
        focusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(await(() -> handle.getPlayerState().isSuspended()));

        // Focus lost only transiently comes back as a resume.
        focusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(await(() -> handle.getPlayerState().isStarted()));
    }

    @Test
    public void permanentFocusLossStaysPausedWhenFocusReturns() throws Exception {
        focusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(await(() -> handle.getPlayerState().isSuspended()));

        focusChange(AudioManager.AUDIOFOCUS_GAIN);
        // Idling runs any queued resume first; a plain await on isSuspended would pass before the
        // resume had a chance to happen.
        ShadowLooper.idleMainLooper();
        assertTrue(handle.getPlayerState().isSuspended());
    }

    @Test
    public void headphonesUnpluggedPausePlayback() throws Exception {
        // Android sends this broadcast when audio output is about to move to the speaker, for
        // example when headphones are unplugged.
        fx.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertTrue(await(() -> handle.getPlayerState().isSuspended()));
    }

    @Test
    public void incomingCallPausesPlayback() throws Exception {
        TelephonyManager telephony = (TelephonyManager) fx.app.getSystemService(Context.TELEPHONY_SERVICE);
        // Changing the shadow's call state notifies the phone-state listeners registered with
        // TelephonyManager.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(await(() -> handle.getPlayerState().isSuspended()));
    }
}
