package com.ximalaya.ting.kid.fragment.album;

import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.fragment.MainFragment;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.fragment.subject.SubjectAlbumFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import server.StandInServer;

/** J53 with the servers' stand-in: a limit-free offer's album page. */
public class LimitFreeAlbumTest extends ScreenFixture {

    @BeforeClass
    public static void startServersStandIn() throws Exception {
        StandInServer.start();
    }

    /** A new user's start, as the README's: the first-child page skipped, the home's cards shown. */
    @Override
    public void startMain() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        main = startAsNewUser();
        assertTrue("the home shows its cards", await(() -> findHolding(main.getWindow().getDecorView(), "小熊的森林故事") != null));
    }

    /**
     * The offer (a week's free use, claimable for a week), reached as a user does (the home's
     * 限时免费 subject, then its album), shows its claim bar under the album's header and tracks;
     * a refused claim leaves them shown.
     */
    @Test
    public void refusedClaimLeavesTheAlbumShown() {
        restoreSignedInAccount(savedAccount(6_100_053L), new Child().setId(53L).setName("Kiki"));
        // The card 专题 is below the first screen: the user scrolls the home down to it.
        tap(scrolledTo(main, "限时免费"));
        tapShown(awaitTop(SubjectAlbumFragment.class).getView(), "恐龙王国历险记");
        AlbumContainerFragment album = awaitTop(AlbumContainerFragment.class);
        View[] claim = new View[1];
        assertTrue("the offer shows", await(() -> (claim[0] = album.getView().findViewById(R.id.btn_buy_vip)) != null
                && claim[0].isShown()));
        claim[0].performClick();
        assertTrue("the claim is refused", await(() -> "领取失败".equals(lastToastText())));
        assertTrue("header and tracks show, shows " + texts(album.getView()),
                await(() -> findHolding(album.getView(), "恐龙王国历险记") != null && findHolding(album.getView(), "共2集") != null));
    }

    /** The first shown view with this id or showing exactly this text (if any), or null. */
    private static View shown(View view, int id, String text) {
        View found = view.isShown() && (view.getId() == id
                || text != null && view instanceof TextView && text.contentEquals(((TextView) view).getText())) ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = shown(((ViewGroup) view).getChildAt(i), id, text);
        }
        return found;
    }

    /** The shown back of a story album's page (its title bar's) and of a picture book's returns to the home. */
    @Test
    public void albumPagesShownBackReturnsToTheHome() {
        String[] albums = {"小熊的森林故事", "小兔子的彩虹伞"};
        int[] backs = {R.id.app_base_btn_title_left, R.id.iv_back};
        for (int i = 0; i < 2; i++) {
            int id = backs[i];
            tap(shown(main.getWindow().getDecorView(), 0, albums[i]));
            AlbumContainerFragment album = awaitTop(AlbumContainerFragment.class);
            long opened = System.currentTimeMillis();
            // The app ignores Back within 500 ms of a page's opening and 800 ms of the last Back.
            assertTrue(await(() -> shown(album.getView(), id, null) != null && System.currentTimeMillis() > opened + 1100));
            tap(shown(album.getView(), id, null));
            awaitTop(MainFragment.class);
        }
    }
}
