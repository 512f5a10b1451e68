/*
 * Follows a math book from the reader through its knowledge-video list to the player. The download
 * folder is a per-test temporary folder, and videoFile creates empty files in it, which lets each
 * test decide whether the video exists. A local HTTP server answers paths under /videos with a
 * two-entry JSON list and every other path with an empty array. Each screen is reached through
 * launch, which takes the intent the previous screen started, builds the activity from it and
 * records the controller so closeScreens can tear every screen down. The `server` and `main`
 * fields used here come from ScreenFixture.
 */
package com.velvalix.frame.diandu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnevex.peplearn.bean.PepBook;
import com.sun.net.httpserver.HttpServer;
import com.velvalix.frame.diandu.PRViewManager;
import com.velvalix.frame.diandu.R;
import com.velvalix.frame.diandu.config.AppConfig;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.data.web.LocalWebServer;
import com.ximalaya.ting.kid.fragment.ScreenFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * J114 Book videos: a math book opened from the shelf (PRViewManager.openBook, trial) lists the
 * page's knowledge videos (MathVideoListActivity); a tapped video plays from the book folder in
 * PRPlayerActivity, which asks before playing off Wi-Fi.
 */
public class BookVideoTest extends ScreenFixture {

    /**
     * One entry is for page 0 and one for page 1. The list test expects a single row, so the list
     * screen shows only part of what was loaded.
     */
    private static final String VIDEOS = "[{\"name\":\"认识图形\",\"video\":\"videos/k1.mp4\",\"page\":0},"
            + "{\"name\":\"第二页\",\"video\":\"videos/k2.mp4\",\"page\":1}]";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<ActivityController<?>> started = new ArrayList<>();
    private String base;

    @Before
    public void serveBookData() throws Exception {
        // ClickUtils keeps its last click time in a static field. Setting it one second before the
        // current clock lets the first click in each test through.
        java.lang.reflect.Field last = com.velvalix.frame.diandu.utils.ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, android.os.SystemClock.elapsedRealtime() - 1000L);
        // Assigns the fixture's `server` field.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Everything outside /videos, such as the catalog, gets an empty array.
            LocalWebServer.reply(exchange, 200, exchange.getRequestURI().getPath().startsWith("/videos") ? VIDEOS : "[]");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The reader builds the video list address from mathVideoUrl, with {bookId} replaced by
        // the book's id; videos are looked up under downloadDir.
        AppConfig.baseUrl = base;
        AppConfig.mathVideoUrl = base + "/videos/{bookId}.json";
        AppConfig.downloadDir = folder.getRoot().getPath();
    }

    @After
    public void closeScreens() {
        // The screens register on the shared EventBus; close them, newest first, as the user would.
        for (int i = started.size() - 1; i >= 0; i--) {
            // Each controller goes through pause, stop and destroy.
            started.get(i).pause().stop().destroy();
        }
    }

    @Test
    public void pageVideoTappedInTheListPlaysFromTheBookFolder() throws Exception {
        // With Wi-Fi as the active network, the player plays without asking first.
        onWifi();
        File video = videoFile("videos/k1.mp4");

        PRViewActivity reader = openMathBook();
        // AppConfig.mathVideos is static and filled in the background, so the test polls until
        // both entries are in before opening the list.
        assertTrue("videos never loaded", await(() -> AppConfig.mathVideos.size() == 2));
        reader.findViewById(R.id.rl_menu_video).performClick();
        MathVideoListActivity list = launch(reader, MathVideoListActivity.class);

        assertEquals("知识讲解", ((TextView) list.findViewById(R.id.tv_videos_title)).getText().toString());
        RecyclerView videos = list.findViewById(R.id.rclv_math_videos);
        // A RecyclerView creates no view holders until it is measured and laid out, and
        // findViewHolderForAdapterPosition would return null without this step.
        layout(videos);
        assertEquals(1, videos.getAdapter().getItemCount());
        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        PRPlayerActivity player = launch(list, PRPlayerActivity.class);

        // The player must have been given the file under the temporary folder, with no retry
        // shown.
        assertEquals(video.getPath(), shadowOf(player.videoPlayer.getGSYVideoManager()).getVideoPath());
        assertEquals(View.GONE, player.retryView.getVisibility());
    }

    @Test
    public void offWifiTheTipAsksFirstAndContinuePlays() throws Exception {
        File video = videoFile("videos/k1.mp4");
        PRPlayerActivity player = openPlayerFromTheList();
        // This test leaves the default network state, and the player must not start before the tip
        // is answered.
        assertNull(shadowOf(player.videoPlayer.getGSYVideoManager()).getVideoPath());

        // The system's connectivity broadcast reaches the player's receiver.
        player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The tip is a fragment found by its tag, so the test polls until the broadcast has
        // produced it.
        assertTrue(await(() -> player.getFragmentManager().findFragmentByTag("wifiTipDialog") != null));
        DialogFragment tip = (DialogFragment) player.getFragmentManager().findFragmentByTag("wifiTipDialog");
        ((android.app.AlertDialog) tip.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Pressing the positive button should hand the same file path to the player.
        assertTrue(await(() -> video.getPath().equals(shadowOf(player.videoPlayer.getGSYVideoManager()).getVideoPath())));
    }

    @Test
    public void missingVideoFileShowsRetryThatPlaysOnceTheFileIsThere() throws Exception {
        onWifi();
        PRPlayerActivity player = openPlayerFromTheList();

        // With no file on disk, the player shows the retry view and the file-missing toast.
        assertEquals(View.VISIBLE, player.retryView.getVisibility());
        assertEquals("视频文件不存在", ShadowToast.getTextOfLatestToast());

        // The file is created only now, so the retry click alone must find it and start playback,
        // which is checked synchronously.
        File video = videoFile("videos/k1.mp4");
        player.retryView.performClick();
        assertEquals(video.getPath(), shadowOf(player.videoPlayer.getGSYVideoManager()).getVideoPath());
        assertEquals(View.GONE, player.retryView.getVisibility());
    }

    private PRViewActivity openMathBook() {
        PRViewManager.getInstance().openBook(main, mathBook(), true);
        return launch(main, PRViewActivity.class);
    }

    /** The list PRViewActivity.showKnowledgeVideo opens, its first video tapped. */
    private PRPlayerActivity openPlayerFromTheList() throws Exception {
        PRViewActivity reader = openMathBook();
        assertTrue("videos never loaded", await(() -> AppConfig.mathVideos.size() == 2));
        reader.findViewById(R.id.rl_menu_video).performClick();
        MathVideoListActivity list = launch(reader, MathVideoListActivity.class);
        RecyclerView videos = list.findViewById(R.id.rclv_math_videos);
        layout(videos);
        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        return launch(list, PRPlayerActivity.class);
    }

    private <T extends Activity> T launch(Activity from, Class<T> type) {
        // Some screens start the next one from the application context, so the application's queue
        // is checked when the activity's own queue is empty.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(TingApplication.getInstance()).getNextStartedActivity();
        }
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, and the controller is kept
        // for closeScreens.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private static void layout(RecyclerView list) {
        // Fixed 800 by 1200 exact sizes give the list enough room to bind its first rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1200);
    }

    private File videoFile(String path) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        // createNewFile returns false for a file that is already there, so exists() makes a
        // repeated call pass too.
        assertTrue(file.createNewFile() || file.exists());
        return file;
    }

    private static void onWifi() {
        ConnectivityManager manager = (ConnectivityManager) TingApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected Wi-Fi network the active one on the connectivity manager's shadow.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private PepBook mathBook() {
        Parcel parcel = Parcel.obtain();
        parcel.writeByte((byte) 1);
        // Rewinding to position 0 lets createFromParcel read the byte just written. The book's
        // fields are then set directly.
        parcel.setDataPosition(0);
        PepBook book = PepBook.CREATOR.createFromParcel(parcel);
        book.book_id = "math-3";
        book.book_name = "数学";
        book.grade = "三年级";
        book.term = "上册";
        book.subject_id = "11";
        // The server answers this catalog path with an empty array.
        book.catalog_url = base + "/catalog/math-3.json";
        return book;
    }
}
