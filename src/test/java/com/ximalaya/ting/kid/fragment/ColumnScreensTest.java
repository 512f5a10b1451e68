/*
 * Opens column pages the way the app does, through SchemaController deep links or a fragment
 * intent. Each test waits for the expected page on top and checks its error text or its title.
 * Several tests then tap the title bar's back button and expect MainFragment on top again. Before
 * each test a saved age group is stored, so the pages open as they would for a returning user.
 */
package com.ximalaya.ting.kid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.account.AgeGroup;
import com.ximalaya.ting.kid.fragment.column.ListPresenter;
import com.ximalaya.ting.kid.fragment.column.SubscriptionPresenter;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.network.SchemaController;

import org.junit.Before;
import org.junit.Test;

/** J42 Column pages: column lists (standalone, tabbed host, category and sub-column pages) opened as the app opens them, offline. */
public class ColumnScreensTest extends ScreenFixture {

    /** A returning user's device keeps the age group chosen with the child ("stage"). */
    @Before
    public void savedAgeGroup() {
        // Stores an AgeGroup(3, NEW_ID_4_6, "4-6") under the "stage" key in the app's data store
        // before every test.
        TingApplication.getInstance().getDataStore().putObject("stage", new AgeGroup(3, (long) AgeGroup.NEW_ID_4_6, "4-6"));
    }

    @Test
    public void categoryPageDeepLinkShowsLoadFailure() {
        // The album_category_page link with id 12 opens a ColumnDetailFragment.
        SchemaController.jump(main, "itingkid://wireless/album_category_page?id=12&name=Bedtime");
        ColumnDetailFragment page = awaitTop(ColumnDetailFragment.class);
        // This page reports the network-abnormal tip, whereas the other column pages below report
        // the common error tip.
        assertEquals(string(R.string.tips_network_abnormally), awaitError(page));
    }

    @Test
    public void categoryPageShowsItsNameAndItsBackButtonClosesIt() {
        SchemaController.jump(main, "itingkid://wireless/album_category_page?id=12&name=Bedtime");
        ColumnDetailFragment page = awaitTop(ColumnDetailFragment.class);
        // The link's name parameter ("Bedtime") appears among the page's texts.
        assertTrue(texts(page.getView()).toString(), texts(page.getView()).contains("Bedtime"));
        // The app ignores back within 500 ms of a page's start; a user taps it later.
        await(() -> System.currentTimeMillis() - BaseFragment.lastStartTime >= 500);
        // The back tap comes only after the 500 ms wait above, otherwise the app would ignore it.
        page.getView().findViewById(R.id.app_base_btn_title_left).performClick();
        awaitTop(MainFragment.class);
    }

    @Test
    public void columnDeepLinkOpensTitledColumnThatItsBackButtonCloses() {
        SchemaController.jump(main, "itingkid://open/column?id=12&name=Bedtime");
        // The open/column link opens a SubscriptionPresenter; its title comes from the link's name
        // parameter.
        SubscriptionPresenter page = awaitTop(SubscriptionPresenter.class);
        assertEquals(string(R.string.tips_common_error), awaitError(page));
        assertTrue(texts(page.getView()).contains("Bedtime"));
        page.getView().findViewById(R.id.app_base_btn_title_left).performClick();
        awaitTop(MainFragment.class);
    }

    @Test
    public void columnsDeepLinkShowsLoadFailure() {
        // The open/columns link carries type 3, a name and selection 12, and opens a
        // ListPresenter.
        SchemaController.jump(main, "itingkid://open/columns?type=3&name=Picks&selection=12");
        ListPresenter page = awaitTop(ListPresenter.class);
        assertEquals(string(R.string.tips_common_error), awaitError(page));
    }

    @Test
    public void subColumnBackButtonClosesIt() {
        // The intent targets the fragment class directly; column_id has to be a long extra and
        // column_name a string.
        Intent intent = new Intent(main, SubColumnFragment.class);
        intent.putExtra("column_id", 12L);
        intent.putExtra("column_name", "Bedtime");
        SubColumnFragment page = open(intent);
        assertTrue(texts(page.getView()).contains("Bedtime"));
        page.getView().findViewById(R.id.app_base_btn_title_left).performClick();
        awaitTop(MainFragment.class);
    }
}
