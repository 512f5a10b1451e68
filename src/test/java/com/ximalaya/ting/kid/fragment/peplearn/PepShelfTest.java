package com.ximalaya.ting.kid.fragment.peplearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import com.galnevex.peplearn.bean.PepBook;
import com.velvalix.frame.diandu.activity.PRViewActivity;
import com.velvalix.frame.diandu.config.AppConfig;
import com.ximalaya.ting.kid.LoginActivity;
import com.ximalaya.ting.kid.adapter.PepBooksAdapter;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.fragment.record.ReadingFixture;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.service.PrivacyService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The PEP bookshelf: the deep link opens the shelf activity, which shows the shelf; grades fail to
 * load offline; a book tapped by a signed-in user opens in the textbook reader.
 */
public class PepShelfTest extends ReadingFixture {

    @Test
    public void pepDeepLinkOpensTheShelfActivity() { // J108
        SchemaController.jump2(main, "itingkid://wireless/pep_books");
        Intent next = nextStarted();
        assertNotNull(next);
        assertEquals(PepShelfActivity.class.getName(), next.getComponent().getClassName());
        PepShelfActivity activity = Robolectric.buildActivity(PepShelfActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(String.valueOf(activity.getTopFragment()), activity.getTopFragment() instanceof PepBookShelfFragment);
    }

    @Test
    public void shelfShowsAnErrorWhenGradesCannotLoad() { // J108
        BaseFragment shelf = open(PepBookShelfFragment.class);
        assertTrue(String.valueOf(shelf), shelf instanceof PepBookShelfFragment);
        assertTrue(waitUntil(() -> showsError(shelf) || texts(shelf.getView()).contains("授权失败或设备绑定太多~")));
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

    @Test
    public void bookTappedBySignedInUserOpensInTheReader() {
        // A returning signed-in user's device, where privacy was agreed to: the start's tasks run.
        ScreenFixture.restoreSignedInAccount(ScreenFixture.savedAccount(5_200_091L), new Child().setId(91L).setName("Kiki"));
        PrivacyService.INSTANCE.grantPrivacy();
        BaseFragment shelf = open(PepBookShelfFragment.class);
        PepBooksAdapter.OnBookClickListener click = ReflectionHelpers.getField(shelf, "bookClickListener");
        Parcel parcel = Parcel.obtain();
        parcel.writeByte((byte) 1);
        parcel.setDataPosition(0);
        PepBook book = PepBook.CREATOR.createFromParcel(parcel);
        book.book_id = "eng-3";
        click.onBookClick(2, book);

        Intent next = nextStarted();
        assertEquals(PRViewActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<PRViewActivity> reader = Robolectric.buildActivity(PRViewActivity.class, next).setup();
        assertFalse(reader.get().isFinishing());
        assertEquals("5200091", AppConfig.userId);
        reader.pause().stop().destroy();
    }
}
