/*
 * Queries the player content provider's playInfo URI through the application's ContentResolver
 * while the fixture's player runs, and checks the row it returns. The row holds album name and id,
 * track id, and previous and next flags as 0 or 1. A track with a unit id set must give no cursor
 * at all, not an empty one.
 */
package com.ximalaya.ting.kid.provider;

import static com.ximalaya.ting.kid.playerservice.internal.PlayerServiceFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.internal.PlayerServiceFixture;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J60: the desktop widget reads the playing track from the provider, by the authority the
 * manifest declares for it, while the player runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerContentProviderTest {

    /**
     * Robolectric resolves the authority from the manifest, so this must match the authority
     * declared there.
     */
    private static final Uri PLAY_INFO = Uri.parse("content://com.miroria.pad.tingkid.player/playInfo");

    private PlayerServiceFixture fx;
    private PlayerHandle handle;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        fx = new PlayerServiceFixture();
        handle = fx.startService();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() {
        fx.destroy();
    }

    @Test
    public void widgetSeesThePlayingTrackAndItsNeighbours() throws Exception {
        // The album name and id are set on the first track before it plays, so the provider has
        // known values to report back.
        ConcreteTrack first = fx.tracks.get(0).setAlbumName("album").setAlbumId(7);
        handle.setSource(first);
        // isPlaying() is the short channel-loading state (PlayerState's notes); wait for the media.
        assertTrue(await(() -> handle.getPlayerState().isStarted()));

        try (Cursor cursor = resolver.query(PLAY_INFO, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("album", cursor.getString(cursor.getColumnIndex("albumName")));
            assertEquals(7, cursor.getLong(cursor.getColumnIndex("albumId")));
            assertEquals(first.getTrackId(), cursor.getLong(cursor.getColumnIndex("trackId")));
            // The first track of the list has no previous track but has a next one.
            assertEquals(0, cursor.getInt(cursor.getColumnIndex("hasPre")));
            assertEquals(1, cursor.getInt(cursor.getColumnIndex("hasNext")));
        }
    }

    @Test
    public void aPlayingCourseTrackIsNotShownAndNothingStoredMeansNoRow() throws Exception {
        // The test name treats a track with a unit id as a course track.
        ConcreteTrack course = fx.tracks.get(0).setUnitId(3);
        handle.setSource(course);
        assertTrue(await(() -> handle.getPlayerState().isStarted()));

        // The provider returns null rather than an empty cursor, so callers must check for null
        // before calling moveToFirst.
        assertNull(resolver.query(PLAY_INFO, null, null, null, null));
    }
}
