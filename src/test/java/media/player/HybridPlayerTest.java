/*
 * Runs HybridPlayer on the main looper against Robolectric's ShadowMediaPlayer, with a 16-byte
 * temp file registered as a 4000 ms track, and records the listener callbacks as strings in order.
 * Tests cover playback to the end, seeking past the end, retries when a load throws, no retries
 * for a missing file, and switching sources by the type argument of setDataSourceWithType, where
 * type 1 runs on the platform MediaPlayer. Time moves only when a test idles the main looper, so
 * retry delays and the track's end are reached by idling set amounts.
 */
package media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** J61: the hybrid player plays local files through the platform MediaPlayer and retries loads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HybridPlayerTest {

    /**
     * Registered as the file's media info below, so the shadow reports this length; the completion
     * test idles exactly this long.
     */
    private static final int DURATION_MS = 4000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private String path;

    @Before
    public void setUp() throws IOException {
        File file = File.createTempFile("track", ".mp3");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }
        path = file.getAbsolutePath();
        // What plays is the info registered for this path, not the file's bytes; the file just has
        // to exist.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(DURATION_MS, 0));
    }

    private HybridPlayer build(RetryPolicy retryPolicy) {
        // Tests that don't exercise retries pass null as the policy.
        HybridPlayer player = new HybridPlayer.Builder(app, Looper.getMainLooper())
                .setRetryPolicy(retryPolicy).build();
        player.addListener(new HybridPlayer.PlayerListener() {
            @Override
            public void onPrepared() {
                events.add("prepared");
            }

            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onCompletion() {
                events.add("complete");
            }

            @Override
            public void onError(Throwable error) {
                events.add("error");
            }
        });
        return player;
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void localFilePlaysToItsEnd() {
        HybridPlayer player = build(null);
        player.setDataSource(path);
        player.start();
        ShadowLooper.idleMainLooper();
        // After one idle, prepare and start have fired, but completion still needs the clock to
        // move the track's 4000 ms.
        assertEquals(List.of("prepared", "start"), events);

        idle(DURATION_MS);
        assertEquals(List.of("prepared", "start", "complete"), events);
        // The position ends exactly at the track's length.
        assertEquals(DURATION_MS, player.getCurrentPosition());
    }

    @Test
    public void seekPastTheEndCompletes() {
        HybridPlayer player = build(null);
        player.setDataSource(path);
        player.start();
        ShadowLooper.idleMainLooper();

        // Seeking 1000 ms past the 4000 ms length reports completion without any idling.
        player.seekTo(DURATION_MS + 1000);
        assertTrue(events.contains("complete"));
    }

    @Test
    public void failedLoadIsRetriedBeforeTheErrorIsReported() {
        // Every prepare of this path throws, so each attempt fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("read failed"));
        HybridPlayer player = build(new RetryPolicy(3, 5000));
        player.setDataSource(path);
        player.start();

        // Retries after 0, 1000 and 2000 ms; the fourth failure, 3000 ms in, is reported.
        idle(2900);
        // At 2900 ms the retry at 2000 ms has failed but the fourth failure's report at 3000 ms is
        // still ahead, so nothing is reported; 200 ms more crosses 3000 ms and the error arrives
        // once.
        assertEquals(List.of(), events);
        idle(200);
        assertEquals(List.of("error"), events);
    }

    @Test
    public void missingFileIsReportedWithoutRetries() {
        HybridPlayer player = build(new RetryPolicy(3, 5000));
        // A path that doesn't exist is reported on the first idle, with no retry delays.
        player.setDataSource(path + ".missing");
        player.start();

        ShadowLooper.idleMainLooper();
        assertEquals(List.of("error"), events);
    }

    @Test
    public void appRetryPolicyLeavesRetriesOffUntilEnabled() {
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("read failed"));
        // The app's shared RetryPolicy with retries switched off acts like no retries, so the
        // failing load errors after one idle.
        HybridPlayer player = build(com.ximalaya.ting.kid.xmplayeradapter.convert.RetryPolicy.getInstance()
                .setRetryEnabled(false));
        player.setDataSource(path);
        player.start();

        ShadowLooper.idleMainLooper();
        assertEquals(List.of("error"), events);
    }

    @Test
    public void newSourceOnTheOtherEngineStopsTheOneThatWasPlaying() {
        HybridPlayer player = build(null);
        player.setDataSourceWithType(path, 1);
        player.start();
        ShadowLooper.idleMainLooper();
        // The private mediaPlayer field is read so its playing state can be checked directly.
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        assertTrue(mediaPlayer.isPlaying());

        // A source with type 0 stops that MediaPlayer right away, without idling.
        player.setDataSourceWithType(path, 0);
        assertFalse(mediaPlayer.isPlaying());
    }

    @Test
    public void secondSourceOnMediaPlayerIsPreparedAndStarts() {
        HybridPlayer player = build(null);
        player.setDataSourceWithType(path, 1);
        player.start();
        ShadowLooper.idleMainLooper();

        player.setDataSourceWithType(path, 1);
        player.start();
        ShadowLooper.idleMainLooper();

        // A second type-1 source on the same engine goes through prepare and start again, giving
        // two of each in order.
        assertEquals(List.of("prepared", "start", "prepared", "start"), events);
    }
}
