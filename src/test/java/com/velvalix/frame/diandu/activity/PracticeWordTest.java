/*
 * Drives the word-practice screen against a local HTTP server whose handler logs each request's
 * path, query and token header. The handler answers catalog paths with CATALOG and every other
 * path with the current value of answer. Each test sets answer, opens the screen through open() or
 * through the reader, and waits with the fixture's await. It then taps keys with type() and reads
 * views and dialog buttons with text() and button(). Every controller built is added to started so
 * closeScreens can take it down after the test.
 */
package com.velvalix.frame.diandu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnevex.peplearn.bean.PepBook;
import com.sun.net.httpserver.HttpServer;
import com.velvalix.frame.diandu.PRViewManager;
import com.velvalix.frame.diandu.R;
import com.velvalix.frame.diandu.config.AppConfig;
import com.ximalaya.ting.kid.data.web.LocalWebServer;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.fragment.peplearn.PepBookShelfFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * J112 Word spelling practice: the unit's emphasised words come from the reader's data server
 * (AppConfig.baseUrl); a half-finished run is offered for resuming; typed words are checked.
 * The reader's "open practice" opens the screen for the page's chapter; the other tests open it
 * with the extras it reads.
 */
public class PracticeWordTest extends ScreenFixture {

    /**
     * Only entries with flag_emphasis 1 are practised, so cat and dog give the titles (1/2) and
     * (2/2), while apple with 0 is left out.
     */
    private static final String WORDS = "\"words\":[{\"id\":\"1\",\"word\":\"apple\",\"mp3\":\"\",\"flag_emphasis\":0},"
            + "{\"id\":\"2\",\"word\":\"cat\",\"mp3\":\"\",\"flag_emphasis\":1},"
            + "{\"id\":\"3\",\"word\":\"dog\",\"mp3\":\"\",\"flag_emphasis\":1}]";

    /**
     * One unit, u1, covering pages 0 to 3; the reader test expects the practice query for this
     * chapter to carry catalog_id=u1.
     */
    private static final String CATALOG = "[{\"nodeID\":\"u1\",\"nodeName\":\"Unit 1\",\"startPage\":0,\"endPage\":3}]";

    /**
     * Written by the test thread and read by the server's handler thread, so it is volatile;
     * queries is a synchronized list for the same two-thread use.
     */
    private volatile String answer;
    private final List<ActivityController<?>> started = new ArrayList<>();
    private final List<String> queries = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void serveWords() throws Exception {
        // Port 0 lets the system choose a free port, which is read back after start() to build
        // AppConfig.baseUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Each entry looks like "/api/word/practice?appkey=pep-key&catalog_id=c1 token=tok",
            // the exact string the resume test compares against.
            queries.add(exchange.getRequestURI() + " token=" + exchange.getRequestHeaders().getFirst("token"));
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // Any path containing "catalog" gets the catalog JSON; the practice request gets
            // whatever the test last put in answer.
            LocalWebServer.reply(exchange, 200, exchange.getRequestURI().getPath().contains("catalog") ? CATALOG : answer);
        });
        server.start();
        // AppConfig holds static fields that the screen reads, so every test resets baseUrl,
        // appKey and userId before opening anything.
        AppConfig.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        AppConfig.appKey = "pep-key";
        AppConfig.userId = null;
    }

    @After
    public void closeScreens() {
        // The screen registers on the shared EventBus; close it as the user would leave it.
        for (ActivityController<?> controller : started) {
            // Runs for every controller in started, reader and practice screens alike, in
            // lifecycle order.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void halfFinishedRunResumesAtItsWordAndChecksIt() {
        // halfway_datas with spell_index 1 describes a run stopped after the first emphasised
        // word, so accepting the resume lands on word 2 of 2.
        answer = "{\"catalog_id\":\"c1\"," + WORDS + ",\"halfway_datas\":{\"spell_index\":1}}";
        PracticeWordActivity practice = open();

        // breakDdialog is the resume prompt; the first request must carry the appkey from
        // AppConfig and the catalog_id and token extras from open().
        assertTrue(await(() -> practice.getFragmentManager().findFragmentByTag("breakDdialog") != null));
        assertEquals("/api/word/practice?appkey=pep-key&catalog_id=c1 token=tok", queries.get(0));
        // The positive button accepts the offer to resume.
        button(practice, "breakDdialog", DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(await(() -> "拼写评测(2/2)".equals(text(practice, R.id.tv_title))));
        type(practice, "dog");
        assertEquals("恭喜你,答对了!", text(practice, R.id.question_item));
        practice.findViewById(R.id.confirm).performClick();

        // The resumed word is counted in the run's result.
        assertTrue(await(() -> practice.getFragmentManager().findFragmentByTag("practiceDialog") != null));
        DialogFragment result = (DialogFragment) practice.getFragmentManager().findFragmentByTag("practiceDialog");
        String message = ((TextView) result.getDialog().findViewById(android.R.id.message)).getText().toString();
        // After resuming, only dog was answered, so the result reads 1 of 1; startsWith leaves the
        // rest of the message unchecked.
        assertTrue(message, message.startsWith("答对 1/1 个"));
    }

    @Test
    public void rightSpellingMovesOnToTheNextWord() {
        answer = "{\"catalog_id\":\"c1\"," + WORDS + "}";
        PracticeWordActivity practice = open();
        assertTrue(await(() -> "拼写评测(1/2)".equals(text(practice, R.id.tv_title))));

        type(practice, "cat");
        assertEquals("恭喜你,答对了!", text(practice, R.id.question_item));
        // Confirming a correct answer moves to the next word and clears the question text, as the
        // next two assertions show.
        practice.findViewById(R.id.confirm).performClick();

        assertEquals("拼写评测(2/2)", text(practice, R.id.tv_title));
        assertEquals("", text(practice, R.id.question_item));
    }

    @Test
    public void wrongSpellingShowsTheAnswerAndRetry() {
        answer = "{\"catalog_id\":\"c1\"," + WORDS + "}";
        PracticeWordActivity practice = open();
        assertTrue(await(() -> "拼写评测(1/2)".equals(text(practice, R.id.tv_title))));

        // "tac" uses cat's letters in the wrong order, so every key exists and only the spelling
        // check fails.
        type(practice, "tac");

        assertEquals("正确答案:cat", text(practice, R.id.question_item));
        assertEquals(View.VISIBLE, practice.findViewById(R.id.btn_retry).getVisibility());
    }

    @Test
    public void unitWithoutEmphasisedWordsCloses() {
        // The single word has flag_emphasis 0, which leaves nothing to practise.
        answer = "{\"catalog_id\":\"c1\",\"words\":[{\"id\":\"1\",\"word\":\"apple\",\"mp3\":\"\",\"flag_emphasis\":0}]}";
        PracticeWordActivity practice = open();

        assertTrue(await(practice::isFinishing));
        assertEquals("没有重点单词", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerCloses() {
        // Stopping the server before the screen opens makes its request fail, which leads to the
        // network-error toast and finishing.
        server.stop(0);
        PracticeWordActivity practice = open();

        assertTrue(await(practice::isFinishing));
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void practiceAskedInTheReaderOpensThePageChapter() {
        answer = "{\"catalog_id\":\"u1\"," + WORDS + "}";
        // The shelf sets up the app's handler of the reader's events; a bought book opens from it.
        main.startFragment(new Intent(main, PepBookShelfFragment.class));
        // A PepBook is built through its Parcelable CREATOR from a one-byte parcel;
        // setDataPosition(0) rewinds so reading starts at that byte.
        Parcel parcel = Parcel.obtain();
        parcel.writeByte((byte) 1);
        parcel.setDataPosition(0);
        PepBook book = PepBook.CREATOR.createFromParcel(parcel);
        book.book_id = "eng-3";
        // Pointing catalog_url at the local server makes the reader's catalog fetch hit the
        // CATALOG branch of the handler.
        book.catalog_url = AppConfig.baseUrl + "/catalog/eng-3.json";
        PRViewManager.getInstance().openBook(main, book, false);
        // openBook starts the reader with an intent; that intent is taken from main and used to
        // build the reader activity.
        ActivityController<PRViewActivity> reader = Robolectric.buildActivity(PRViewActivity.class, nextStartedActivity(main)).setup();
        started.add(reader);
        // Waiting for catalogs ensures openPractice runs only after the catalog reply has been
        // loaded.
        assertTrue(await(() -> reader.get().catalogs != null));

        reader.get().openPractice(false);
        Intent intent = nextStartedActivity(reader.get());
        assertEquals(PracticeWordActivity.class.getName(), intent.getComponent().getClassName());
        started.add(Robolectric.buildActivity(PracticeWordActivity.class, intent).setup());
        // Matched by prefix because the part after the space is the token the reader chose to
        // pass.
        assertTrue(await(() -> queries.stream().anyMatch(q -> q.startsWith("/api/word/practice?appkey=pep-key&catalog_id=u1 "))));
    }

    private PracticeWordActivity open() {
        // These are the extras the screen reads; catalog_id c1 is what the first practice query is
        // expected to carry.
        Intent intent = new Intent(main, PracticeWordActivity.class);
        intent.putExtra("unit_name", "Unit 1");
        intent.putExtra("unit_id", "u1");
        intent.putExtra("bookName", "英语三年级上册");
        intent.putExtra("token", "tok");
        intent.putExtra("catalog_id", "c1");
        ActivityController<PracticeWordActivity> controller = Robolectric.buildActivity(PracticeWordActivity.class, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Taps the keyboard keys of the given letters, in order. */
    public static void type(PracticeWordActivity practice, String letters) {
        RecyclerView keyboard = practice.findViewById(R.id.recy_keyboard);
        // A RecyclerView creates child views only when measured and laid out, so without this
        // getChildCount would be 0 and no key could be found.
        keyboard.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        keyboard.layout(0, 0, 600, 1200);
        for (char letter : letters.toCharArray()) {
            View key = null;
            // Scans the laid-out children and stops at the first whose text equals the letter; a
            // letter with no key fails the assertion below.
            for (int i = 0; i < keyboard.getChildCount() && key == null; i++) {
                TextView child = (TextView) keyboard.getChildAt(i);
                if (child.getText().toString().equals(String.valueOf(letter))) {
                    key = child;
                }
            }
            assertNotNull("no key " + letter, key);
            key.performClick();
        }
        await(() -> true);
    }

    public static View button(PracticeWordActivity practice, String tag, int which) {
        // Assumes a dialog with this tag is showing and is an AlertDialog; otherwise the lookup or
        // the cast throws.
        DialogFragment dialog = (DialogFragment) practice.getFragmentManager().findFragmentByTag(tag);
        return ((AlertDialog) dialog.getDialog()).getButton(which);
    }

    public static String text(PracticeWordActivity practice, int id) {
        return ((TextView) practice.findViewById(id)).getText().toString();
    }
}
