/*
 * Opens reading screens on the app that ReadingFixture starts, each through Navigator, a deep link
 * or a raw fragment intent. Each test then lets the main looper settle and checks that the screen
 * shows one of the fixture's error texts, or that login is asked for first.
 */
package com.ximalaya.ting.kid.fragment.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ximalaya.ting.kid.LoginActivity;
import com.ximalaya.ting.kid.fragment.record.ReadingFixture;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.Test;

/** Reading zone, read/recite recording, uploads, "my works", playback and rankings, offline. */
public class ReadingScreensTest extends ReadingFixture {

    @Test
    public void readZoneShowsNetworkErrorWhenRecommendationsFail() { // J43
        Navigator.openReadZone(main);
        BaseFragment zone = settle();
        // settle returns the top screen, so if navigation landed elsewhere this check fails with
        // that screen's description.
        assertTrue(String.valueOf(zone), zone instanceof ReadZoneFragment);
        assertTrue(waitForError(zone));
    }

    @Test
    public void readRecordShowsNetworkErrorWhenTheTextCannotLoad() { // J80
        Navigator.openReadRecord(main, 11L, 0L, null, false, 1);
        BaseFragment record = settle();
        assertTrue(String.valueOf(record), record instanceof ReadRecordFragment);
        assertTrue(waitForError(record));
    }

    @Test
    public void myWorksDeepLinkAsksForLoginFirst() { // J83
        SchemaController.jump(main, "itingkid://wireless/me_record_opus");
        BaseFragment top = settle();
        // Without a login the deep link does not push the works page; the login request shows up
        // as the next started activity instead.
        assertFalse(top instanceof RecordManageFragment);
        Intent next = nextStarted();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void recordPlayerShowsNetworkErrorWhenTheRecordCannotLoad() { // J84
        // Built the way startFragment takes it; the extras under these keys give album 3 and track
        // 4.
        Intent intent = new Intent(main, RecordPlayerContainerFragment.class);
        intent.putExtra("arg.record_player_album_id", 3L);
        intent.putExtra("arg.record_player_track_id", 4L);
        main.startFragment(intent);
        BaseFragment player = settle();
        assertTrue(String.valueOf(player), player instanceof RecordPlayerContainerFragment);
        assertTrue(waitForError(player));
    }

    @Test
    public void albumReadRankShowsNetworkErrorOffline() { // J85
        Navigator.openAlbumReadRank(main.getTopFragment(), 5L);
        settle();
        // shown searches the whole stack from the top, because the rank page may have child pages
        // above it.
        AlbumReadRankFragment rank = shown(AlbumReadRankFragment.class);
        assertNotNull(rank);
        // waitForError is bounded, so false means no error text appeared in time.
        assertTrue(waitForError(rank));
    }
}
