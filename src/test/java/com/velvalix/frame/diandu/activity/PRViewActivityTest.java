/*
 * Opens a book in the reader through PRViewManager.openBook and checks catalog jumps against the
 * trial rule. A local server returns a two-chapter catalog for any path containing "catalog".
 * openCatalogItem waits for the reader to load it, opens the catalog panel, lays out the list and
 * clicks inside the chosen row. SdkEvent posts on the default EventBus are collected in `events`,
 * which captures what the purchase prompt sends. The third test checks that a later start claiming
 * a purchase, with none recorded, still leaves the book in trial.
 */
package com.velvalix.frame.diandu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galnevex.peplearn.bean.PepBook;
import com.sun.net.httpserver.HttpServer;
import com.velvalix.frame.diandu.PRViewManager;
import com.velvalix.frame.diandu.R;
import com.velvalix.frame.diandu.config.AppConfig;
import com.velvalix.frame.diandu.event.SdkEvent;
import com.ximalaya.ting.kid.data.web.LocalWebServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * J109: a PEP book opened from the shelf as PepBookShelfFragment does (PRViewManager.openBook). A
 * book not opened as bought stays in trial mode: turning past the trial pages asks for the purchase.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PRViewActivityTest {

    /**
     * Unit 1 spans pages 0 to 3 and Unit 3 pages 12 to 15. Tapping position 1 asks for page 12,
     * which a trial book is expected not to reach.
     */
    private static final String CATALOG = "[{\"nodeID\":\"u1\",\"nodeName\":\"Unit 1\",\"startPage\":0,\"endPage\":3},"
            + "{\"nodeID\":\"u3\",\"nodeName\":\"Unit 3\",\"startPage\":12,\"endPage\":15}]";

    private HttpServer server;
    private String base;
    /**
     * Filled by onSdkEvent and cleared with each new test instance.
     */
    private final List<SdkEvent> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // ClickUtils keeps its last click time in a static field, while Robolectric's clock
        // restarts with each test: start every test as if no click happened yet.
        java.lang.reflect.Field last = com.velvalix.frame.diandu.utils.ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, android.os.SystemClock.elapsedRealtime() - 1000L);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            LocalWebServer.reply(exchange, 200, exchange.getRequestURI().getPath().contains("catalog") ? CATALOG : "[]");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        AppConfig.baseUrl = base;
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop(0);
    }

    @Subscribe
    public void onSdkEvent(SdkEvent event) {
        events.add(event);
    }

    @Test
    public void trialBookAsksForPurchasePastTheTrialPages() {
        PRViewActivity reader = open(shelfBook("trial-1"), true);

        openCatalogItem(reader, 1);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("当前为体验模式，购买后可以使用完整版哦~", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, events.size());
        assertEquals(8, events.get(0).eventType);
        assertEquals("trial-1", events.get(0).bookId);
        // The event's type names what triggered the prompt; here it is "page".
        assertEquals("page", events.get(0).type);
    }

    @Test
    public void boughtBookTurnsToAnyPage() {
        PRViewActivity reader = open(shelfBook("bought-1"), false);

        openCatalogItem(reader, 1);

        // No prompt appears, and the reader moves to Unit 3's startPage, 12, with its node id.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(12, reader.currentPage);
        assertEquals("u3", reader.chapterId);
    }

    @Test
    public void bookClaimedBoughtWithoutARecordedPurchaseStaysInTrial() {
        PepBook book = shelfBook("claimed-1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PRViewManager.getInstance().openBook(host, book, true);
        // Drops the intent from openBook, so launch reads the one from the second start.
        org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
        // A second start that claims the purchase, which PRSDKManager never recorded.
        PRViewActivity.start(host, book, true, 0);
        PRViewActivity reader = launch(host);

        openCatalogItem(reader, 1);

        // hasBuy stays false, the prompt appears and the reader stays on page 0.
        assertFalse(AppConfig.hasBuy);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(0, reader.currentPage);
    }

    private PRViewActivity open(PepBook book, boolean trial) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The trial flag goes to openBook; true opens the book in trial.
        PRViewManager.getInstance().openBook(host, book, trial);
        return launch(host);
    }

    private static PRViewActivity launch(Activity host) {
        Intent intent = org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
        // The host must have started the reader and nothing else.
        assertEquals(PRViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PRViewActivity.class, intent).setup().get();
    }

    /** Opens the catalog from the menu and taps the position-th chapter once it has loaded. */
    private static void openCatalogItem(PRViewActivity reader, int position) {
        RecyclerView list = reader.findViewById(R.id.rclv_catalog);
        // The catalog loads in the background, so this polls up to 500 rounds of 20 ms until the
        // adapter has items.
        for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            ShadowLooper.idleMainLooper();
            sleep();
        }
        assertNotNull("catalog never loaded", list.getAdapter());
        // The menu button must show the catalog panel before a row can be tapped.
        reader.findViewById(R.id.rl_menu_catalog).performClick();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.catalog_layout).getVisibility());
        // Without measure and layout the list creates no view holders to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1200);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        // The click goes to the first view in the row that has a listener, since the row's root
        // may not have one.
        clickFirstClickable(holder.itemView);
        ShadowLooper.idleMainLooper();
    }

    private static boolean clickFirstClickable(View view) {
        // Depth first, in child order: returns the performClick result of the first view with a
        // click listener, or false if the subtree has none.
        if (view.hasOnClickListeners()) {
            return view.performClick();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickFirstClickable(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private PepBook shelfBook(String id) {
        PepBook template = PepBook.CREATOR.createFromParcel(emptyParcel());
        template.book_id = id;
        template.book_name = "English";
        template.grade = "Grade 3";
        template.term = "Term 1";
        // Two title pages, as the shelf book would carry.
        template.titlePages = 2;
        template.subject_id = "12";
        // The path contains "catalog", so the server answers it with CATALOG.
        template.catalog_url = base + "/catalog/" + id + ".json";
        return template;
    }

    private static Parcel emptyParcel() {
        Parcel parcel = Parcel.obtain();
        // Rewinding to position 0 lets createFromParcel read the byte just written.
        parcel.writeByte((byte) 1);
        parcel.setDataPosition(0);
        return parcel;
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
