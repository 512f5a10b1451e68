package com.ximalaya.ting.kid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.PayDialogActivity;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.data.web.AccountManager;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.fragment.album.AlbumContainerFragment;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.fragment.search.SearchResultManageFragment;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import server.StandInServer;

/**
 * Jobs as a user does them with the servers' stand-in (stubs/server) answering, as the start
 * reaches them: a new user skips the first-child page and the home shows the stand-in's channel.
 * (The other screen tests run offline; the stand-in answers every request of its JVM.)
 */
public class ServedContentScreensTest extends ScreenFixture {

    @BeforeClass
    public static void startServersStandIn() throws Exception {
        StandInServer.start();
    }

    /** A new user's start, as AppStartTest's: the first-child page skipped, the home's cards shown. */
    @Override
    @Before
    public void startMain() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        main = startMainActivity(null);
        assertTrue("the first-child page shows", await(() -> {
            View skip = main.findViewById(R.id.btn_skip);
            return skip != null && skip.isShown();
        }));
        main.findViewById(R.id.btn_skip).performClick();
        assertTrue("the home shows its cards", await(() -> find(main.getWindow().getDecorView(), "小熊的森林故事") != null));
        shadowOf(TingApplication.getInstance()).clearNextStartedActivities();
        shadowOf(main).clearNextStartedActivities();
    }

    /**
     * The player service outlives the test's app in this JVM (PlayerHelper keeps its binding), so a
     * player page left in the test's activity would take the next test's player calls: it is closed.
     */
    @After
    public void closePlayerPage() {
        TrackPlayerFragment page = child(main.getSupportFragmentManager(), TrackPlayerFragment.class);
        if (page != null) {
            main.getSupportFragmentManager().beginTransaction().remove(page).commitNowAllowingStateLoss();
        }
    }

    /**
     * Robolectric's MediaPlayer reads no stream; as a device's player would, it fetches a network
     * source (through the JVM's proxy settings, so from the stand-in) and takes the WAV's length.
     */
    private static ShadowMediaPlayer.MediaInfo streamed(DataSource source) {
        try {
            Field name = DataSource.class.getDeclaredField("dataSource");
            name.setAccessible(true);
            String url = (String) name.get(source);
            if (!url.startsWith("http")) {
                return null;
            }
            byte[] wav;
            try (InputStream in = new URL(url).openStream()) {
                wav = in.readAllBytes();
            }
            int byteRate = ByteBuffer.wrap(wav, 28, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            return new ShadowMediaPlayer.MediaInfo((int) ((wav.length - 44) * 1000L / byteRate), 0);
        } catch (IOException | ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** The view showing exactly this text, or null. */
    private static View find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text as a user does: the nearest clickable view that holds it. */
    private static void tap(View view) {
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    @Test
    public void albumOpenedFromTheHomeShowsItsTracks() {
        tap(find(main.getWindow().getDecorView(), "小熊的森林故事"));
        AlbumContainerFragment album = awaitTop(AlbumContainerFragment.class);
        assertTrue("the album lists its tracks, shows " + texts(album.getView()),
                await(() -> find(album.getView(), "小熊起床了") != null && find(album.getView(), "小熊去河边") != null));
    }

    @Test
    public void trackTappedInTheAlbumPlays() {
        PlayerHandle[] player = new PlayerHandle[1];
        PlayerHelper.getInstance().addListener(handle -> player[0] = handle);
        ShadowMediaPlayer.setMediaInfoProvider(ServedContentScreensTest::streamed);
        tap(find(main.getWindow().getDecorView(), "小熊的森林故事"));
        AlbumContainerFragment album = awaitTop(AlbumContainerFragment.class);
        await(() -> find(album.getView(), "小熊去河边") != null);
        tap(find(album.getView(), "小熊去河边"));
        assertTrue("the track's audio plays", await(() -> player[0] != null && player[0].getPlayerState().isStarted()
                && ((ConcreteTrack) player[0].getCurrentMedia()).getTrackId() == 100102L));
        assertTrue(main.getTopFragment() instanceof TrackPlayerFragment);
    }

    /** J29: a signed-in user plays a track of an album and finds it in the play history. */
    @Test
    public void trackPlayedBySignedInUserShowsInPlayHistory() {
        Account account = signedInAccount("13800061002");
        restoreSignedInAccount(account, new Child().setId(42L).setName("Kiki"));
        PlayerHandle[] player = new PlayerHandle[1];
        PlayerHelper.getInstance().addListener(handle -> player[0] = handle);
        ShadowMediaPlayer.setMediaInfoProvider(ServedContentScreensTest::streamed);
        Navigator.openAlbumDefault(main, 1002L);
        AlbumContainerFragment album = awaitTop(AlbumContainerFragment.class);
        await(() -> find(album.getView(), "晚安小河") != null);
        tap(find(album.getView(), "晚安小河"));
        assertTrue("the track is played", await(() -> player[0] != null && player[0].getCurrentMedia() instanceof ConcreteTrack
                && ((ConcreteTrack) player[0].getCurrentMedia()).getTrackId() == 100203L));

        SchemaController.jump2(main, "itingkid://wireless/me_play_record");
        PlayHistoryFragment history = awaitTop(PlayHistoryFragment.class);
        assertTrue("the history lists the played track, shows " + texts(history.getView()),
                await(() -> find(history.getView(), "晚安小河") != null));
    }

    @Test
    public void keywordSearchFindsTheMatchingAlbum() {
        main.findViewById(R.id.iv_search).performClick();
        SearchFragment[] search = new SearchFragment[1];
        assertTrue(await(() -> (search[0] = child(main.getSupportFragmentManager(), SearchFragment.class)) != null
                && search[0].getView() != null));
        EditText key = search[0].getView().findViewById(R.id.txt_key);
        key.setText("月亮");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchResultManageFragment[] results = new SearchResultManageFragment[1];
        assertTrue("the results list the album whose title holds the word, show " + texts(search[0].getView()),
                await(() -> (results[0] = child(search[0].getChildFragmentManager(), SearchResultManageFragment.class)) != null
                        && find(results[0].getView(), "月亮船晚安故事") != null));
        assertNull(find(results[0].getView(), "小熊的森林故事"));
    }

    @Test
    public void vipPageListsProductsAndTheUserStaysUnpaid() {
        Navigator.openVipPurchaseDefault(main);
        VipPurchaseFragment purchase = awaitTop(VipPurchaseFragment.class);
        assertTrue("the page lists the products, shows " + texts(purchase.getView()),
                await(() -> find(purchase.getView(), "年卡会员") != null));
        tap(find(purchase.getView(), "年卡会员"));
        purchase.getView().findViewById(R.id.btn_buy).performClick();
        Intent[] pay = new Intent[1];
        assertTrue(await(() -> (pay[0] = nextStartedActivity(main)) != null));
        assertEquals(PayDialogActivity.class.getName(), pay[0].getComponent().getClassName());
        PayDialogActivity sheet = Robolectric.buildActivity(PayDialogActivity.class, pay[0]).setup().get();
        assertEquals("支付价格：￥218", ((TextView) sheet.findViewById(R.id.tip_price)).getText().toString());
        // Payment never completes: the sheet stays open and the user is not a member.
        idleOneSecond();
        assertFalse(sheet.isFinishing());
        assertFalse(AccountManager.getInstance().isVip());
    }
}
