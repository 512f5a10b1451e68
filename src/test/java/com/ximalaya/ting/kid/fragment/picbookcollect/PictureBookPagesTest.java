package com.ximalaya.ting.kid.fragment.picbookcollect;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.fragment.album.AlbumContainerFragment;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

/**
 * J68: a free picture book, opened from its album page as a user opens it (a tap on the book shows
 * its controls, whose full-screen button opens the player); its pages, their elements served by the servers' stand-in, show their
 * own pictures (real images: native graphics). (Alone in its JVM: the book's player waits after its
 * pages, see PictureBookPlayingFragmentTest.)
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

    /** The colours (middle pixels) of the shown page pictures (the page views' images) under the view. */
    private static Set<Integer> pictures(View view, Set<Integer> colours) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return colours;
        }
        if (view.getId() == com.ximalaya.ting.kid.picturebook.R.id.image && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            Bitmap picture = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            colours.add(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pictures(((ViewGroup) view).getChildAt(i), colours);
            }
        }
        return colours;
    }

    /** A user's tap on the view: down and up at its middle, then the wait a single tap is told apart by. */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    @Test
    public void bookPagesShowTheirOwnPictures() {
        ShadowMediaPlayer.setMediaInfoProvider(ScreenFixture::streamed);
        Navigator.openAlbumDefault(main, 1101L);
        AlbumContainerFragment album = awaitTop(AlbumContainerFragment.class);
        // The book's one-second clip plays on the looper's clock while its pages load on worker
        // threads: the clock is held until a page shows (frames, which moved it 15 ms a poll, run
        // without moving it), so a busy machine does not let the book end
        // (its end panel hides the full-screen button and keeps the controls up) before the tap.
        assertTrue("the album page shows the book", awaitHeld(() -> album.getView().findViewById(com.ximalaya.ting.kid.picturebook.R.id.bookView) != null
                && !pictures(album.getView(), new HashSet<>()).isEmpty()));
        View book = album.getView().findViewById(com.ximalaya.ting.kid.picturebook.R.id.bookView);
        View controls = album.getView().findViewById(com.ximalaya.ting.kid.picturebook.R.id.grpSimpleMode);
        View fullScreen = album.getView().findViewById(com.ximalaya.ting.kid.picturebook.R.id.btnFullScreen);
        // The tap waits with the clock held too (only the tap's own 400 ms move it): the page's
        // animations, held with the frames, would run to their ends in the first poll of a wait
        // that moves the clock, each frame 15 ms of it (1335 ms), and the book would play out.
        assertTrue("a tap on the book shows its full-screen button", awaitHeld(() -> {
            if (!controls.isShown()) {
                touch(book);
            }
            return fullScreen.isShown() && fullScreen.getWidth() > 0 && fullScreen.getHeight() > 0;
        }));
        fullScreen.performClick();
        PictureBookPlayingFragment page = awaitTop(PictureBookPlayingFragment.class);
        assertTrue("the book's two pages show pictures of their own, show " + pictures(page.getView(), new HashSet<>()),
                await(() -> pictures(page.getView(), new HashSet<>()).size() == 2));
        main.getSupportFragmentManager().beginTransaction().remove(page).commitNowAllowingStateLoss();
    }
}
