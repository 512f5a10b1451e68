package com.ximalaya.ting.kid.fragment.album;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.fragment.album.picturebook.PicBookDetailCollectionsStrategy;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

import server.StandInServer;

/** A picture-book series' album page (the stand-in's book 1102), opened and closed as a user does. */
public class PicBookAlbumFragmentTest extends ScreenFixture {

    @BeforeClass
    public static void startServersStandIn() throws Exception {
        StandInServer.start();
    }

    /** The app's start with privacy consent given (its requests go out), as PictureBookPagesTest starts it. */
    @Override
    @Before
    public void startMain() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        main = startMainActivity(null);
    }

    /** Whether the app's player still calls a record list's state listener. */
    private static boolean playerHoldsRecordListListener() {
        Object dispatcher = ReflectionHelpers.getField(ReflectionHelpers.getField(PlayerHelper.getInstance(), "playerManager"), "dispatcher");
        Set<?> listeners = ReflectionHelpers.getField(dispatcher, "playerStateCallbacks");
        return listeners.stream().anyMatch(l -> l.getClass().getName().startsWith(PicBookDetailCollectionsStrategy.class.getName()));
    }

    @Test
    public void closedSeriesPageLeavesNoListenerWithThePlayer() {
        Navigator.openAlbumDefault(main, 1102L);
        awaitTop(AlbumContainerFragment.class);
        assertTrue("the series' record list follows the player", await(PicBookAlbumFragmentTest::playerHoldsRecordListListener));
        main.getSupportFragmentManager().popBackStackImmediate();
        assertTrue("the closed page's record list is let go", await(() -> !playerHoldsRecordListListener()));
    }
}
