package com.ximalaya.ting.kid.fragment.peplearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnevex.peplearn.bean.PepBook;
import com.galnevex.peplearn.bean.PepGrade;
import com.velvalix.frame.diandu.PRDownloaderManager;
import com.velvalix.frame.diandu.activity.PRViewActivity;
import com.velvalix.frame.diandu.activity.PracticeWordActivity;
import com.velvalix.frame.diandu.activity.PracticeWordTest;
import com.velvalix.frame.diandu.bean.PRDownloadInfo;
import com.velvalix.frame.diandu.http.HttpClients;
import com.velvalix.frame.diandu.utils.BookFileUtils;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.LoginActivity;
import com.ximalaya.ting.kid.ShadowPdfRenderer;
import com.ximalaya.ting.kid.adapter.PepGradeAdapter;
import com.ximalaya.ting.kid.adapter.PepBooksAdapter;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.fragment.record.ReadingFixture;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.service.PrivacyService;
import com.ximalaya.ting.kid.service.pepbuy.PepBuyManager;
import com.ximalaya.ting.kid.widget.popup.BookPaymentQrCodePopupWindow;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

import server.StandInServer;

/**
 * The PEP bookshelf, with the servers' stand-in answering (the textbook server's grades and books;
 * nothing bought): the deep link opens the shelf activity, which lists the grades and their books;
 * a book not bought gets its payment popup, whose online audio opens it in trial mode; a free book
 * opens whole in the textbook reader, its page drawn (ShadowPdfRenderer) and its catalog listed.
 */
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class PepShelfTest extends ReadingFixture {

    @BeforeClass
    public static void startServersStandIn() throws Exception {
        StandInServer.start();
    }

    @Test
    public void pepDeepLinkOpensTheShelfActivity() { // J108
        SchemaController.jump(main, "itingkid://wireless/pep_books");
        Intent next = nextStarted();
        assertNotNull(next);
        assertEquals(PepShelfActivity.class.getName(), next.getComponent().getClassName());
        PepShelfActivity activity = Robolectric.buildActivity(PepShelfActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(String.valueOf(activity.getTopFragment()), activity.getTopFragment() instanceof PepBookShelfFragment);
    }

    @Test
    public void shelfListsTheGradesAndTheirBooks() { // J108
        // A device where privacy was agreed to: the start's tasks (the textbook SDK's set-up) run.
        PrivacyService.INSTANCE.grantPrivacy();
        BaseFragment shelf = open(PepBookShelfFragment.class);
        assertTrue(String.valueOf(shelf), shelf instanceof PepBookShelfFragment);
        assertTrue("the shelf lists grades and books, shows " + texts(shelf.getView()), waitUntil(() -> {
            List<String> shown = texts(shelf.getView());
            return shown.contains("三年级") && shown.contains("英语三年级上册") && shown.contains("四年级")
                    && shown.contains("数学四年级下册");
        }));
    }

    /** The book of the shelf's loaded grades with this id. */
    private static PepBook servedBook(BaseFragment shelf, String bookId) {
        PepGradeAdapter grades = ReflectionHelpers.getField(shelf, "gradeAdapter");
        List<PepGrade> loaded = ReflectionHelpers.getField(grades, "grades");
        for (PepGrade grade : loaded) {
            for (PepBook book : grade.getBooks()) {
                if (bookId.equals(book.getBookId())) {
                    return book;
                }
            }
        }
        throw new AssertionError("no book " + bookId + " on the shelf");
    }

    /** A signed-in user's shelf, its grades loaded from the textbook server. */
    private BaseFragment signedInShelf() {
        ScreenFixture.restoreSignedInAccount(ScreenFixture.savedAccount(5_200_092L), new Child().setId(92L).setName("Kiki"));
        PrivacyService.INSTANCE.grantPrivacy();
        BaseFragment shelf = open(PepBookShelfFragment.class);
        assertTrue(waitUntil(() -> texts(shelf.getView()).contains("英语三年级下册")));
        return shelf;
    }

    @Test
    public void bookNotBoughtShowsItsPaymentPopup() { // J108, J96
        BaseFragment shelf = signedInShelf();
        PepBook book = servedBook(shelf, "1302");
        assertFalse(book.isChecked());
        PepBooksAdapter.OnBookClickListener click = ReflectionHelpers.getField(shelf, "bookClickListener");
        click.onBookClick(2, book);
        settle();
        BookPaymentQrCodePopupWindow popup = ReflectionHelpers.getField(shelf, "paymentPopup");
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        assertNull(nextStarted());
        // The popup's price comes from the server's price list of the book.
        assertTrue("the popup shows the price, shows " + texts(popup.getContentView()),
                waitUntil(() -> String.join(" ", texts(popup.getContentView())).contains("38")));
        // J109: its online-audio entry opens the book in trial mode, which asks for the purchase past its trial pages.
        assertTrue(waitUntil(() -> ((PepBuyManager) ReflectionHelpers.getField(shelf, "bookService")).findBook("1302") != null));
        popup.getContentView().findViewById(com.miroria.pad.tingkid.R.id.ll_online_audio).performClick();
        ActivityController<PRViewActivity> reader = Robolectric.buildActivity(PRViewActivity.class, nextStarted()).setup().visible();
        turnToChapter(reader.get(), "Unit 3 At the zoo");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull("the trial asks for the purchase", ask);
        assertEquals("当前为体验模式，购买后可以使用完整版哦~", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, (int) ReflectionHelpers.getField(reader.get(), "currentPage"));
        reader.pause().stop().destroy();
    }

    /** Opens the reader's catalog once it has loaded and taps the chapter. */
    private void turnToChapter(PRViewActivity reader, String chapter) {
        assertTrue("the catalog loads", waitUntil(() -> ReflectionHelpers.getField(reader, "catalogs") != null));
        // ClickUtils keeps its last click time in a static field, while Robolectric's clock
        // restarts with each test: click as if no click happened yet.
        ReflectionHelpers.setStaticField(com.velvalix.frame.diandu.utils.ClickUtils.class, "lastClickTime", android.os.SystemClock.elapsedRealtime() - 1000L);
        ((View) ReflectionHelpers.getField(reader, "catalogMenuItem")).performClick();
        assertTrue("the catalog lists " + chapter + ", shows " + texts(reader.getWindow().getDecorView()),
                waitUntil(() -> ScreenFixture.findHolding(reader.getWindow().getDecorView(), chapter) != null));
        ScreenFixture.tap(ScreenFixture.findHolding(reader.getWindow().getDecorView(), chapter));
        settle();
    }

    /** The reader's page views: the bitmap drawn in the first one, or null. */
    private static Bitmap drawnPage(PRViewActivity reader) {
        RecyclerView pages = ReflectionHelpers.getField(reader, "pageList");
        if (pages == null || pages.getChildCount() == 0) {
            return null;
        }
        ImageView image = findImage(pages.getChildAt(0));
        return image != null && image.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    private static ImageView findImage(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = findImage(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void freeBookOpensInTheReaderWithItsPageAndCatalog() { // J108, J109
        BaseFragment shelf = signedInShelf();
        PepBook book = servedBook(shelf, "1301");
        assertTrue(book.isChecked());
        PepBooksAdapter.OnBookClickListener click = ReflectionHelpers.getField(shelf, "bookClickListener");
        click.onBookClick(2, book);

        Intent next = nextStarted();
        assertEquals(PRViewActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<PRViewActivity> reader = Robolectric.buildActivity(PRViewActivity.class, next).setup().visible();
        PRViewActivity activity = reader.get();
        // The page is the book's first page as the server's PDF draws it: its blue fill, not blank.
        assertTrue("the page is drawn", waitUntil(() -> {
            Bitmap page = drawnPage(activity);
            return page != null && page.getPixel(page.getWidth() / 2, page.getHeight() / 4) != 0;
        }));
        Bitmap page = drawnPage(activity);
        int middle = page.getPixel(page.getWidth() / 2, page.getHeight() / 4);
        assertTrue(Integer.toHexString(middle), (middle & 0xff) > (middle >> 16 & 0xff));
        // The catalog button opens the book's catalog; the user's book turns to a chapter past the trial pages.
        turnToChapter(activity, "Unit 3 Look at me");
        assertEquals(5, (int) ReflectionHelpers.getField(activity, "currentPage"));
        reader.pause().stop().destroy();
    }

    /** The free book 1301 opened from the shelf of a user signed in on the stand-in (its token goes with the textbook calls). */
    private ActivityController<PRViewActivity> servedBookOfSignedInUser(String phone) {
        ScreenFixture.restoreSignedInAccount(ScreenFixture.signedInAccount(phone), new Child().setId(93L).setName("Lulu"));
        PrivacyService.INSTANCE.grantPrivacy();
        // The start's textbook set-up (the reader's user and token), as a start with privacy agreed
        // to runs it for the saved account: an earlier test's app in this JVM ran it for its own.
        new com.ximalaya.ting.kid.service.startup.PepLearnInitTask().run();
        BaseFragment shelf = open(PepBookShelfFragment.class);
        assertTrue(waitUntil(() -> texts(shelf.getView()).contains("英语三年级上册")));
        PepBooksAdapter.OnBookClickListener click = ReflectionHelpers.getField(shelf, "bookClickListener");
        click.onBookClick(2, servedBook(shelf, "1301"));
        ActivityController<PRViewActivity> reader = Robolectric.buildActivity(PRViewActivity.class, nextStarted()).setup().visible();
        assertTrue("the catalog loads", waitUntil(() -> ReflectionHelpers.getField(reader.get(), "catalogs") != null));
        return reader;
    }

    /**
     * J109, J112: the reader's first page (page 0) is in the first chapter, whose word practice
     * opens; its words answered, the run is submitted, and the next practice starts anew.
     */
    @Test
    public void firstPagesPracticeAnswersSubmitsAndIsNotOfferedAgain() {
        ActivityController<PRViewActivity> reader = servedBookOfSignedInUser("13800034112");
        // Each word's sound, fetched from the stand-in (a second of silence) into the practice's cache.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        for (int run = 0; run < 2; run++) {
            ReflectionHelpers.callInstanceMethod(reader.get(), "openPractice", ClassParameter.from(boolean.class, false));
            Intent intent = ScreenFixture.nextStartedActivity(reader.get());
            assertNotNull("page 0's chapter opens its practice", intent);
            assertEquals("1301-u1", intent.getStringExtra("catalog_id"));
            ActivityController<PracticeWordActivity> controller = Robolectric.buildActivity(PracticeWordActivity.class, intent).setup();
            PracticeWordActivity practice = controller.get();
            if (run == 0) {
                assertTrue(waitUntil(() -> "拼写评测(1/2)".equals(PracticeWordTest.text(practice, com.velvalix.frame.diandu.R.id.tv_title))));
                PracticeWordTest.type(practice, "hello");
                assertEquals("恭喜你,答对了!", PracticeWordTest.text(practice, com.velvalix.frame.diandu.R.id.question_item));
                practice.findViewById(com.velvalix.frame.diandu.R.id.confirm).performClick();
                PracticeWordTest.type(practice, "bye");
                practice.findViewById(com.velvalix.frame.diandu.R.id.confirm).performClick();
                assertTrue("the run's result shows", waitUntil(() -> practice.getFragmentManager().findFragmentByTag("practiceDialog") != null));
                assertTrue("the run is submitted", waitUntil(() -> HttpClients.getClient().dispatcher().runningCallsCount() == 0));
            } else {
                assertTrue("the practice starts at its first word",
                        waitUntil(() -> "拼写评测(1/2)".equals(PracticeWordTest.text(practice, com.velvalix.frame.diandu.R.id.tv_title))));
                assertNull("the finished run is not offered again", practice.getFragmentManager().findFragmentByTag("breakDdialog"));
            }
            controller.pause().stop().destroy();
        }
        reader.pause().stop().destroy();
    }

    /**
     * J112: a run left by 确认退出 after one answer is submitted and offered again at its next word;
     * a 收藏 mark keeps the run's place, and a finished run, marked, is not offered again.
     */
    @Test
    public void practiceLeftAfterOneAnswerIsOfferedAtItsNextWordAndAMarkKeepsIt() {
        ActivityController<PRViewActivity> reader = servedBookOfSignedInUser("13800043112");
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        int title = com.velvalix.frame.diandu.R.id.tv_title;
        for (int run = 0; run < 4; run++) {
            ReflectionHelpers.callInstanceMethod(reader.get(), "openPractice", ClassParameter.from(boolean.class, false));
            ActivityController<PracticeWordActivity> controller = Robolectric.buildActivity(PracticeWordActivity.class,
                    ScreenFixture.nextStartedActivity(reader.get())).setup();
            PracticeWordActivity practice = controller.get();
            if (run == 0) {
                assertTrue(waitUntil(() -> "拼写评测(1/2)".equals(PracticeWordTest.text(practice, title))));
                PracticeWordTest.type(practice, "hello");
                practice.onBackPressed();
                assertTrue("back asks", waitUntil(() -> practice.getFragmentManager().findFragmentByTag("breakDdialog") != null));
                PracticeWordTest.button(practice, "breakDdialog", android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
                assertTrue("the run so far is submitted, then the screen closes", waitUntil(practice::isFinishing));
            } else if (run < 3) {
                assertTrue("the unfinished run is offered", waitUntil(() -> practice.getFragmentManager().findFragmentByTag("breakDdialog") != null));
                PracticeWordTest.button(practice, "breakDdialog", android.content.DialogInterface.BUTTON_POSITIVE).performClick();
                assertTrue("it goes on at its next word", waitUntil(() -> "拼写评测(2/2)".equals(PracticeWordTest.text(practice, title))));
                if (run == 2) {
                    PracticeWordTest.type(practice, "bye");
                    practice.findViewById(com.velvalix.frame.diandu.R.id.confirm).performClick();
                    assertTrue("the run's result shows", waitUntil(() -> practice.getFragmentManager().findFragmentByTag("practiceDialog") != null));
                    assertTrue("the run is submitted", waitUntil(() -> HttpClients.getClient().dispatcher().runningCallsCount() == 0));
                }
                practice.findViewById(com.velvalix.frame.diandu.R.id.iv_collect).performClick();
                assertTrue("the mark is submitted", waitUntil(() -> HttpClients.getClient().dispatcher().runningCallsCount() == 0));
            } else {
                assertTrue(waitUntil(() -> "拼写评测(1/2)".equals(PracticeWordTest.text(practice, title))));
                assertNull("the finished, marked run is not offered again", practice.getFragmentManager().findFragmentByTag("breakDdialog"));
            }
            controller.pause().stop().destroy();
        }
        reader.pause().stop().destroy();
    }

    /**
     * J112: in a chapter with a word that is not practised (sun, before red and green), 收藏 marks
     * the practised word shown; the last practised word's exit submits the finished run without
     * asking; the next practice starts anew (the run is not offered again) and shows the word as
     * 已收藏, whose mark a second tap takes off.
     */
    @Test
    public void chapterWithAnUnpractisedWordMarksThePractisedWordAndItsLastWordsExitSubmits() {
        ActivityController<PRViewActivity> reader = servedBookOfSignedInUser("13800047112");
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        turnToChapter(reader.get(), "Unit 2 Colours");
        int title = com.velvalix.frame.diandu.R.id.tv_title;
        for (int run = 0; run < 2; run++) {
            ReflectionHelpers.callInstanceMethod(reader.get(), "openPractice", ClassParameter.from(boolean.class, false));
            Intent intent = ScreenFixture.nextStartedActivity(reader.get());
            assertEquals("1301-u2", intent.getStringExtra("catalog_id"));
            ActivityController<PracticeWordActivity> controller = Robolectric.buildActivity(PracticeWordActivity.class, intent).setup();
            PracticeWordActivity practice = controller.get();
            assertTrue("the practice starts at its first practised word", waitUntil(() -> "拼写评测(1/2)".equals(PracticeWordTest.text(practice, title))));
            assertNull("no run is offered", practice.getFragmentManager().findFragmentByTag("breakDdialog"));
            if (run == 0) {
                practice.findViewById(com.velvalix.frame.diandu.R.id.iv_collect).performClick();
                assertTrue("the mark is submitted", waitUntil(() -> HttpClients.getClient().dispatcher().runningCallsCount() == 0));
                PracticeWordTest.type(practice, "red");
                practice.findViewById(com.velvalix.frame.diandu.R.id.confirm).performClick();
                PracticeWordTest.type(practice, "green");
                practice.onBackPressed();
                ShadowLooper.idleMainLooper();
                assertNull("the last practised word's exit does not ask", practice.getFragmentManager().findFragmentByTag("breakDdialog"));
                assertTrue("the finished run is submitted, then the screen closes", waitUntil(practice::isFinishing));
            } else {
                assertEquals("red shows its mark", "已收藏", PracticeWordTest.text(practice, com.velvalix.frame.diandu.R.id.tv_collect));
                practice.findViewById(com.velvalix.frame.diandu.R.id.iv_collect).performClick();
                assertTrue("a second tap takes the mark off", waitUntil(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast())));
            }
            controller.pause().stop().destroy();
        }
        reader.pause().stop().destroy();
    }

    /** J115: the served book, as the reader has it, downloads (its download_url) into the books folder. */
    @Test
    public void servedBookDownloads() {
        ActivityController<PRViewActivity> reader = servedBookOfSignedInUser("13800034115");
        PRDownloaderManager manager = PRDownloaderManager.getInstance();
        manager.init(TingApplication.getAppContext());
        manager.download("1301");
        assertTrue("the book downloads, state " + manager.getDownloadBookState("1301"),
                waitUntil(() -> manager.getDownloadBookState("1301") == PRDownloadInfo.STATE_FINISH));
        assertNotNull(BookFileUtils.findBookPdf("1301"));
        reader.pause().stop().destroy();
    }

    @Test
    public void bookTappedWhileLoggedOutGoesToLoginInsteadOfTheBook() { // J108
        BaseFragment shelf = open(PepBookShelfFragment.class);
        PepBooksAdapter.OnBookClickListener click = ReflectionHelpers.getField(shelf, "bookClickListener");
        click.onBookClick(2, PepBook.CREATOR.createFromParcel(Parcel.obtain()));
        Intent next = nextStarted();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(ReflectionHelpers.getField(shelf, "paymentPopup"));
    }

}
