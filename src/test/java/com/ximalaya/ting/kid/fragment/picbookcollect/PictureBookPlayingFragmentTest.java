package com.ximalaya.ting.kid.fragment.picbookcollect;

import static com.ximalaya.ting.kid.fragment.ScreenFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.miroria.pad.tingkid.R;

import com.ximalaya.ting.android.interactiveplayerengine.CacheHost;
import com.ximalaya.ting.android.interactiveplayerengine.StageEngine;
import com.ximalaya.ting.android.interactiveplayerengine.StageListener;
import com.ximalaya.ting.android.interactiveplayerengine.model.Element;
import com.ximalaya.ting.android.interactiveplayerengine.model.Screen;
import com.ximalaya.ting.android.interactiveplayerengine.model.StageData;

import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.ShadowEncryptUtil;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.book.PictureBook;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.fragment.childinfo.AppScreens;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playing.PlayingRequest;
import com.ximalaya.ting.kid.playing.PlayingRequestDispatcher;
import com.ximalaya.ting.kid.widget.popup.HorizontalSharePopupWindow;
import com.ximalaya.ting.kid.xmplayeradapter.media.PictureBookMedia;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import server.StandInServer;

/**
 * J68: a picture book opened as the album page opens it (PlayingRequestDispatcher). Offline its
 * detail cannot be checked, so nothing of the book plays (no try-out pages without the server's
 * entitlement flags); the offline test's requests never leave (without ShadowEncryptUtil they
 * cannot be signed), though the servers' stand-in (stubs/server) runs for the try-out's test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the try-out's test, which leaves the player waiting, runs last
public class PictureBookPlayingFragmentTest {

    @BeforeClass
    public static void startServersStandIn() throws Exception {
        StandInServer.start();
    }

    @Test
    public void bookOpenedOfflineShowsThePlayerAndPlaysNothing() {
        MainActivity activity = AppScreens.startMain();
        PlayerHandle handle = PlayingRequestDispatcher.INSTANCE.getPlayerHandle();
        assertNotNull(handle);
        PlayingRequestDispatcher.INSTANCE.dispatchRequest(activity, new PlayingRequest(new ResId(1, 301, 300)));
        AppScreens.idle();
        assertTrue(String.valueOf(activity.getTopFragment()), activity.getTopFragment() instanceof PictureBookPlayingFragment);
        AppScreens.idle();
        assertFalse(handle.getPlayerState().isPlaying());
        // The player, which the try-out's test reuses, is left idle (that test leaves it waiting).
        ScreenFixture.stopPlayer();
    }

    /** J68: a second book shared on the same page is the book shared, not the first one. */
    @Test
    public void secondBookSharedIsTheOneShared() {
        MainActivity activity = AppScreens.startMain();
        PlayingRequestDispatcher.INSTANCE.dispatchRequest(activity, new PlayingRequest(new ResId(1, 301, 300)));
        AppScreens.idle();
        PictureBookPlayingFragment page = (PictureBookPlayingFragment) activity.getTopFragment();
        Gson gson = new Gson();
        page.onShare(gson.fromJson("{\"pictureBookDetail\":{\"title\":\"小猫\",\"shareUrl\":\"https://s.example/1\"}}", PictureBook.class));
        page.onShare(gson.fromJson("{\"pictureBookDetail\":{\"title\":\"小狗\",\"shareUrl\":\"https://s.example/2\"}}", PictureBook.class));
        HorizontalSharePopupWindow popup = ReflectionHelpers.getField(page, "sharePopupWindow");
        assertEquals("小狗", popup.getShareContent().getTitle());
        assertEquals("https://s.example/2", popup.getShareContent().getUrl());
        ScreenFixture.stopPlayer();
    }

    /**
     * A paid picture book's free record (its try-out, picture book 1102 of the stand-in's data),
     * opened as the album page opens it, plays its audio and turns to its second page. What this
     * host leaves out after the turn (README, known limits) leaves the player waiting for a pause
     * the completed clip never answers, so a later play in this JVM would wait too: this test is
     * here, in its own JVM, not among ServedContentScreensTest's.
     */
    @Test
    @Config(qualifiers = "w1024dp-h768dp-land", shadows = ShadowEncryptUtil.class)
    public void tryOutPlaysAndTurnsItsPages() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        MainActivity activity = ScreenFixture.startMainActivity(null);
        boolean[] played = new boolean[1];
        PlayerHelper.getInstance().addListener(handle -> handle.addPlayerStateListener(new PlayerListener() {
            @Override
            public void onPlayingMedia(Media media) {
                played[0] |= media instanceof PictureBookMedia;
            }
        }));
        ShadowMediaPlayer.setMediaInfoProvider(ScreenFixture::streamed);
        // The page indicator's texts as they are set (the pages may turn before a poll looks).
        List<String> shown = new CopyOnWriteArrayList<>();
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager manager, Fragment fragment, View view, Bundle state) {
                if (fragment instanceof PictureBookPlayingFragment) {
                    ((TextView) view.findViewById(R.id.txtPageNumber)).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence text, int start, int before, int count) {
                            shown.add(text.toString());
                        }

                        @Override
                        public void afterTextChanged(Editable text) {
                        }
                    });
                }
            }
        }, true);
        PlayingRequestDispatcher.INSTANCE.dispatchRequest(activity, new PlayingRequest(new ResId(1, 110201L, 1102L)));
        assertTrue(String.valueOf(activity.getTopFragment()),
                await(() -> activity.getTopFragment() instanceof PictureBookPlayingFragment));
        PictureBookPlayingFragment page = (PictureBookPlayingFragment) activity.getTopFragment();
        assertTrue("the book shows its first page, showed " + shown, await(() -> shown.contains("1/2")));
        assertTrue("the book's audio plays", await(() -> played[0]));
        assertTrue("the book turns to its second page, showed " + shown, await(() -> shown.contains("2/2")));
        activity.getSupportFragmentManager().beginTransaction().remove(page).commitNowAllowingStateLoss();
    }

    /** The book's stage: a page chosen while an earlier chosen page still loads is the page shown. */
    @Test
    public void pageChosenWhileAnotherLoadsIsTheOneShown() throws InterruptedException {
        Semaphore pageThreeServed = new Semaphore(0);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            pageThreeServed.acquireUninterruptibly();
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.get("image/png"), "page")).build();
        }).build();
        List<Integer> shown = new CopyOnWriteArrayList<>();
        StageEngine stage = new StageEngine(new StageListener() {
            public void onStageLoaded(StageData data) {}
            public void onScreenPrepared(Screen screen, List<Element> elements) { shown.add(screen.getScreenIndex()); }
            public void onScreenShown(Screen screen) {}
            public void onScreenSelected(Screen screen) {}
            public void onScreenError(Screen screen, String reason) {}
            public void onStageFinished() {}
            public void onNoScreen() {}
            public void onElementsShown(int index, List<Element> elements) {}
        }, new CacheHost() {
            public int getMaxCacheSize() { return 1 << 20; }
            public String getCacheKey(String url) { return "page3"; }
            public String[] getResourceUrls(Screen screen) { return screen.getScreenIndex() == 2 ? new String[]{"http://pages.example/3.png"} : new String[0]; }
            public File getCacheDirectory() { return new File(RuntimeEnvironment.getApplication().getCacheDir(), "stage"); }
            public OkHttpClient getHttpClient() { return client; }
        });
        stage.loadStage("{\"screenCnt\":3,\"screens\":[{\"elements\":[]},{\"elements\":[]},{\"elements\":[]}]}");

        stage.switchToScreen(1);
        stage.switchToScreen(2);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        pageThreeServed.release();
        for (int i = 0; i < 50 && !stage.getScreen(2).isDownloaded(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(List.of(2), shown);
    }
}
