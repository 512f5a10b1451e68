package com.ximalaya.ting.kid.fragment.picbookcollect;

import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.playing.PlayingRequest;
import com.ximalaya.ting.kid.playing.PlayingRequestDispatcher;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import server.StandInServer;

/**
 * J68: a free picture book's page, its elements served by the servers' stand-in, shows its
 * picture. (Alone in its JVM: the book's player waits after its pages, see
 * PictureBookPlayingFragmentTest.)
 */
public class PictureBookPagesTest extends ScreenFixture {

    @BeforeClass
    public static void startServersStandIn() throws Exception {
        StandInServer.start();
    }

    /** The app's start with privacy consent given (its requests go out), as PictureBookPlayingFragmentTest starts it. */
    @Override
    @Before
    public void startMain() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        main = startMainActivity(null);
    }

    /** Whether a shown page picture (the page view's image) under the view has its picture. */
    private static boolean showsPicture(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view.getId() == com.ximalaya.ting.kid.picturebook.R.id.image) {
            return ((ImageView) view).getDrawable() != null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsPicture(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void bookPageShowsItsPicture() {
        ShadowMediaPlayer.setMediaInfoProvider(ScreenFixture::streamed);
        PlayingRequestDispatcher.INSTANCE.dispatchRequest(main, new PlayingRequest(new ResId(1, 110101L, 1101L)));
        PictureBookPlayingFragment page = awaitTop(PictureBookPlayingFragment.class);
        assertTrue("the page shows its picture, shows " + texts(page.getView()), await(() -> showsPicture(page.getView())));
        main.getSupportFragmentManager().beginTransaction().remove(page).commitNowAllowingStateLoss();
    }
}
