package com.ximalaya.ting.kid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.miroria.pad.tingkid.R;
import com.talreto.common.android.lib.LibInitializer;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.WelcomeActivity;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.fragment.album.AlbumContainerFragment;
import com.ximalaya.ting.kid.fragment.exampleclass.ExampleDetailFragment;
import com.ximalaya.ting.kid.fragment.peplearn.PepShelfActivity;
import com.ximalaya.ting.kid.fragment.rank.RankFragment;
import com.ximalaya.ting.kid.fragment.rank.RankHomeFragment;
import com.ximalaya.ting.kid.fragment.record.ReadZoneFragment;
import com.ximalaya.ting.kid.fragment.subject.TextbookCategoryFragment;
import com.ximalaya.ting.kid.fragment.voicesearch.VoiceSearchFragment;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.service.PrivacyService;
import com.ximalaya.ting.kid.util.AdImageLoader;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.widget.dialog.ActivityRecommendDialog;
import com.ximalaya.xiaoya.internal.core.util.XiaoyaLog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

/**
 * The servers' stand-in's data, from the app's start: what
 * its dictionary, popups, firework plans, read wall, reading counts, ranks and hot words give the screens.
 */
public class StandInDataScreensTest extends ScreenFixture {

    @BeforeClass
    public static void startServersStandIn() throws Exception {
        StandInServer.start();
    }

    /** Each test starts the app itself, as the user it needs. */
    @Override
    @Before
    public void startMain() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    /** J2: the dictionary's splash ad, fetched at the first start, shows at the next; skipping it opens the home. */
    @Test
    public void splashAdShowsAtTheNextStart() {
        main = startAsNewUser();
        awaitTop(MainFragment.class);
        assertTrue("the ad image is fetched", await(() -> AdImageLoader.hasAdCache("https://s1.audiocdn.example/ad/splash_w.png")));
        shadowOf(TingApplication.getInstance()).clearNextStartedActivities();
        ActivityController<WelcomeActivity> welcome =
                Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        assertTrue(welcome.get().findViewById(R.id.iv_welcome_ad).isShown());
        assertFalse(welcome.get().isFinishing());
        welcome.get().findViewById(R.id.tv_welcome_down_time).performClick();
        assertNotNull(nextStartedActivity(welcome.get()));
    }

    /** J122: the popups the app loads at start (popType 1) include the recommendation shown on leaving an album. */
    @Test
    public void leavingAnAlbumShowsTheServersRecommendation() {
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream log = teeSystemOut();
        try {
            // A returning user's start (privacy agreed to, the child entered): the app asks for the popups.
            PrivacyService.INSTANCE.grantPrivacy();
            TingApplication.getInstance().getServiceManager().getAccountService().addDefaultChild(new Child());
            main = startMainActivity(null);
            awaitTop(MainFragment.class);
            assertTrue("the popups are loaded", await(() -> log.toString().contains("/popMsg/list?popType=1 -> 200")));
        } finally {
            System.setOut(out);
        }
        idleOneSecond();
        Navigator.openAlbumDefault(main, 1001L);
        awaitTop(AlbumContainerFragment.class);
        long opened = System.currentTimeMillis();
        // The app ignores Back within 500 ms of opening a page.
        assertTrue(await(() -> System.currentTimeMillis() > opened + 600));
        main.onBackPressed();
        assertTrue("the recommendation shows", await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof ActivityRecommendDialog && dialog.isShowing()
                    && findHolding(dialog.getWindow().getDecorView(), "新绘本上架") != null;
        }));
    }

    /** J123: a firework plan whose location is a page's key shows its image on that page. */
    @Test
    public void fireworkShowsOnItsPage() {
        main = startAsNewUser();
        awaitTop(MainFragment.class);
        Navigator.openVipPurchase(main, 0, null);
        assertTrue("the firework shows", await(() -> main.findViewById(R.id.firework_container_id) != null
                && main.findViewById(R.id.firework_container_id).isShown()));
    }

    /** J45: the ranks show their update texts, the home's and the rank page's. */
    @Test
    public void ranksShowTheirUpdateTexts() {
        main = startAsNewUser();
        awaitTop(MainFragment.class);
        SchemaController.jump(main, "itingkid://wireless/rank_list");
        RankHomeFragment home = awaitTop(RankHomeFragment.class);
        assertTrue(await(() -> findHolding(home.getView(), "每周一更新") != null));
        allowClicks();
        home.getView().findViewById(R.id.vg_play).performClick();
        RankFragment rank = awaitTop(RankFragment.class);
        assertTrue(await(() -> findHolding(rank.getView(), "2026-12-14 更新") != null));
    }

    /** J43: the home's navigation entry 跟读 (the stand-in's link to read_zone) opens the reading zone. */
    @Test
    public void homeEntryOpensTheReadingZone() {
        main = startAsNewUser();
        MainFragment home = awaitTop(MainFragment.class);
        allowClicks();
        tapShown(home.getView(), "跟读");
        awaitTop(ReadZoneFragment.class);
    }

    /** 同步教材's 英语 tab (the home's entry): the paid example class shows its badge, the other opens the example class page. */
    @Test
    public void textbookExampleClassOpensItsPageAndThePaidOneIsBadged() {
        main = startAsNewUser();
        MainFragment home = awaitTop(MainFragment.class);
        allowClicks();
        tapShown(home.getView(), "同步教材");
        TextbookCategoryFragment page = awaitTop(TextbookCategoryFragment.class);
        View tabs = page.getView().findViewById(R.id.tab_layout);
        tapShown(tabs, "英语");
        View[] view = new View[1];
        assertTrue(await(() -> (view[0] = findHolding(page.getView(), "小小画家示范课")) != null && view[0].isShown()));
        View cover = ((View) view[0].getParent()).findViewById(R.id.iv_album_cover);
        assertEquals(R.drawable.lbl_boutique, (int) ReflectionHelpers.getField(cover, "tagResId"));
        tapShown(page.getView(), "英语启蒙示范课");
        awaitTop(ExampleDetailFragment.class);
    }

    /** The shown back of the textbook shelf (the home's 教材点读) closes the shelf, back to the home. */
    @Test
    public void textbookShelfsShownBackReturnsToTheHome() {
        main = startAsNewUser();
        // The card 去看看 is below the first screen: the user scrolls the home down to it.
        View entry = scrolledTo(main, "教材点读");
        allowClicks();
        tap(entry);
        Intent[] next = new Intent[1];
        assertTrue(await(() -> (next[0] = nextStartedActivity(main)) != null));
        PepShelfActivity shelf = Robolectric.buildActivity(PepShelfActivity.class, next[0]).setup().get();
        long opened = System.currentTimeMillis();
        // The app ignores Back within 500 ms of a page's opening.
        assertTrue(await(() -> shelf.findViewById(R.id.app_base_btn_title_left).isShown() && System.currentTimeMillis() > opened + 600));
        tap(shelf.findViewById(R.id.app_base_btn_title_left));
        assertTrue(shelf.isFinishing());
    }

    /** J43: the reading zone's read wall; a signed-in user's like is kept and counted. */
    @Test
    public void readWallLikeIsKept() {
        main = StandInSelectionTest.startWithChild("13800034011", 1, 2L);
        Account account = TingApplication.getInstance().getServiceManager().getAccountService().getCurrentAccount();
        Navigator.openReadZone(main);
        ReadZoneFragment zone = awaitTop(ReadZoneFragment.class);
        assertTrue("the read wall shows, shows " + texts(zone.getView()), await(() -> findHolding(zone.getView(), "豆豆") != null));
        View likes = zone.getView().findViewById(R.id.tvReadWallLikeCount);
        assertTrue(likes.isShown());
        allowClicks();
        likes.performClick();
        assertTrue("the like is kept", await(() -> standIn("/mobile/album/home/loadPageContentV2?pageId=103&currentPage=1", null,
                account.getBasicInfo().cookie).contains("\"like\":3,\"hasLike\":true")));
    }

    /** J43: the reading zone's header counts a signed-in user's days of clock-ins (and works: none yet). */
    @Test
    public void readZoneHeaderCountsTheUsersClockIns() {
        main = StandInSelectionTest.startWithChild("13800034012", 1, 2L);
        String cookie = TingApplication.getInstance().getServiceManager().getAccountService()
                .getCurrentAccount().getBasicInfo().cookie;
        standIn("/miroria-activity/api/clockInActivity/clockIn", "{}", cookie);
        Navigator.openReadZone(main);
        ReadZoneFragment zone = awaitTop(ReadZoneFragment.class);
        assertTrue(String.valueOf(texts(zone.getView())), await(() -> findHolding(zone.getView(), "1天") != null
                && findHolding(zone.getView(), "0个") != null));
    }

    /** J55: voice search, opened from the search page, shows the stand-in's hot words as its tips. */
    @Test
    public void voiceSearchTipsAreTheHotWords() {
        XiaoyaLog.enabled = false;
        main = startAsNewUser();
        awaitTop(MainFragment.class);
        shadowOf(TingApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main.findViewById(R.id.iv_search).performClick();
        SearchFragment[] search = new SearchFragment[1];
        assertTrue(await(() -> (search[0] = child(main.getSupportFragmentManager(), SearchFragment.class)) != null
                && search[0].getView() != null));
        search[0].getView().findViewById(R.id.iv_voice).performClick();
        VoiceSearchFragment voice = awaitTop(VoiceSearchFragment.class);
        assertTrue(String.valueOf(texts(voice.getView())), await(() -> findHolding(voice.getView(), "月亮") != null));
    }

    /** A signed-in user's link to a mini program that takes the uid hands the mini program the user's uid. */
    @Test
    public void miniProgramLinkCarriesTheUid() {
        main = StandInSelectionTest.startWithChild("13800034013", 1, 2L);
        long uid = TingApplication.getInstance().getServiceManager().getAccountService().getCurrentAccount().getId();
        ReflectionHelpers.setStaticField(LibInitializer.class, "debugMode", true);
        try {
            SchemaController.jump(main, "itingkid://wireless/wechat_mini_program?path=pages%2Findex%2Findex");
        } finally {
            ReflectionHelpers.setStaticField(LibInitializer.class, "debugMode", false);
        }
        String sent = String.valueOf(ShadowLog.getLogsForTag("Navigator"));
        assertTrue(sent, sent.contains("path: pages/index/index?uid=" + uid + " "));
    }
}
