package com.ximalaya.ting.kid.fragment.peplearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import com.galnevex.peplearn.bean.PepBook;
import com.ximalaya.ting.kid.LoginActivity;
import com.ximalaya.ting.kid.adapter.PepBooksAdapter;
import com.ximalaya.ting.kid.fragment.record.ReadingFixture;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.network.SchemaController;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The PEP bookshelf: the deep link opens the shelf activity; grades fail to load offline. */
public class PepShelfTest extends ReadingFixture {

    @Test
    public void pepDeepLinkOpensTheShelfActivity() { // J108
        SchemaController.jump2(main, "itingkid://wireless/pep_books");
        Intent next = nextStarted();
        assertNotNull(next);
        assertEquals(PepShelfActivity.class.getName(), next.getComponent().getClassName());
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
}
