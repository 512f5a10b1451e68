package com.ximalaya.ting.kid.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.fragment.album.AlbumContainerFragment;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import server.StandInServer;

/** J60: the desktop widget's buttons, on a pad (the fixture's screen), from a new user's start. */
public class PlayerWidgetTest extends ScreenFixture {

    /**
     * The action the widget's receiver filters on; the first test finds the receiver among the
     * registered ones by this action.
     */
    private static final String ACTION = "com.ximalaya.ting.kid.broadcast.PlayerActionBroadcastReceiver";
    private static final Uri PLAY_INFO = Uri.parse("content://com.miroria.pad.tingkid.player/playInfo");

    @BeforeClass
    public static void startServersStandIn() throws Exception {
        StandInServer.start();
    }

    @Override
    @Before
    public void startMain() {
        // The data directory is registered with the StatFs shadow as 1 << 20 = 1048576 blocks in
        // total, with 524288 free and 524288 available, so storage checks during startup see free
        // space.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        main = startAsNewUser();
    }

    /** The player, which the next test's app reuses, is left idle. */
    @After
    public void leavePlayerIdle() {
        ScreenFixture.stopPlayer();
    }

    /**
     * The start registers the widget's receiver; its play button with nothing playing sets the widget's track,
     * the album's next track follows it, and after the album's end its previous button plays again.
     */
    @Test
    public void widgetPlayButtonSetsItsTrack() {
        // ScreenFixture::streamed supplies the shadow media player with media info, so it can
        // prepare the streamed track URLs.
        ShadowMediaPlayer.setMediaInfoProvider(ScreenFixture::streamed);
        // The receiver is registered during startup, so the broadcast must wait for it or it would
        // reach no one.
        assertTrue("the widget's receiver is registered", await(() -> shadowOf(TingApplication.getInstance())
                .getRegisteredReceivers().stream().anyMatch(wrapper -> wrapper.intentFilter.hasAction(ACTION))));
        PlayerHandle[] player = new PlayerHandle[1];
        PlayerHelper.getInstance().addListener(handle -> player[0] = handle);
        // With nothing playing, a toggle that names album 1001 and track 100101 makes the player
        // load that track.
        TingApplication.getInstance().sendBroadcast(new Intent(ACTION)
                .putExtra("action", "toggle").putExtra("albumId", 1001L).putExtra("trackId", 100101L));
        assertTrue("the player takes the widget's track", await(() -> player[0] != null
                && player[0].getCurrentMedia() instanceof ConcreteTrack
                && ((ConcreteTrack) player[0].getCurrentMedia()).getTrackId() == 100101L));
        // The album plays on by itself to 100102, where the player reports finished, so this is
        // the album's last track.
        assertTrue("the album's next track follows to the album's end", await(() -> player[0].getPlayerState().isFinished()
                && ((ConcreteTrack) player[0].getCurrentMedia()).getTrackId() == 100102L));
        // Previous sent after the album has finished starts track 100101 again.
        TingApplication.getInstance().sendBroadcast(new Intent(ACTION).putExtra("action", "pre"));
        assertTrue("the widget's previous plays", await(() -> player[0].getPlayerState().isStarted()
                && ((ConcreteTrack) player[0].getCurrentMedia()).getTrackId() == 100101L));
    }

    /** The provider gives the widget the playing track and its album's cover: a track of album 1002 tapped on the album's page. */
    @Test
    public void providerGivesThePlayingTracksCover() {
        ShadowMediaPlayer.setMediaInfoProvider(ScreenFixture::streamed);
        PlayerHandle[] player = new PlayerHandle[1];
        PlayerHelper.getInstance().addListener(handle -> player[0] = handle);
        Navigator.openAlbumDefault(main, 1002L);
        AlbumContainerFragment album = awaitTop(AlbumContainerFragment.class);
        // The album's track list loads from the server, so the title text must appear before it
        // can be tapped.
        assertTrue(await(() -> findHolding(album.getView(), "星星的灯") != null));
        tap(findHolding(album.getView(), "星星的灯"));
        assertTrue("the track is played", await(() -> player[0] != null && player[0].getCurrentMedia() instanceof ConcreteTrack
                && ((ConcreteTrack) player[0].getCurrentMedia()).getTrackId() == 100202L));
        try (Cursor cursor = TingApplication.getInstance().getContentResolver().query(PLAY_INFO, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(100202L, cursor.getLong(cursor.getColumnIndex("trackId")));
            assertEquals("https://s1.audiocdn.example/cover/1002.png", cursor.getString(cursor.getColumnIndex("albumImageUrl")));
        }
    }
}
