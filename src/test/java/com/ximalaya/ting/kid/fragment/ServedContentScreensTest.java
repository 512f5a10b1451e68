package com.ximalaya.ting.kid.fragment;

import static com.ximalaya.ting.kid.fragment.ScreenFixture.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.ximalaya.ting.kid.domain.model.account.AgeGroup;
import com.ximalaya.xiaoya.internal.core.util.XiaoyaLog;
import com.ximalaya.ting.kid.fragment.course.MyCourseFragment;
import com.ximalaya.ting.kid.fragment.exampleclass.ExampleDetailFragment;
import com.jaltalor.platform.dynamicpage.banner.MZBannerView;
import com.ximalaya.ting.kid.fragment.growth.GrowthTypeFragment;
import com.ximalaya.ting.kid.land.dynpage.view.BannerView;
import com.ximalaya.ting.kid.fragment.injector.TagSingleFragment;
import com.ximalaya.ting.kid.fragment.course.UserCoursesFragment;
import com.ximalaya.ting.kid.fragment.paid.PaidAlbumFragment;
import com.ximalaya.ting.kid.fragment.record.ReadZoneFragment;
import com.ximalaya.ting.kid.fragment.rank.RankHomeFragment;
import com.ximalaya.ting.kid.fragment.scene.ScenesFragment;
import com.ximalaya.ting.kid.fragment.subject.RecommendListFragment;
import com.ximalaya.ting.kid.fragment.subject.SubjectAlbumFragment;
import com.ximalaya.ting.kid.fragment.subject.TextbookCategoryFragment;
import com.ximalaya.ting.kid.fragment.subject.picbook.PicBookCategoryListFragment;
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
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.widget.dialog.copyright.CopyrightDialog;
import com.ximalaya.ting.kid.widget.dialog.copyright.CopyrightLocationDialog;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowStatFs;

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
        main = startAsNewUser();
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
        // Covers still waiting for their size would start loading in the next test, through the
        // Glide that the fixture tears down after each test: they are paused first.
        com.bumptech.glide.Glide.with(main).pauseRequestsRecursive();
        TrackPlayerFragment page = child(main.getSupportFragmentManager(), TrackPlayerFragment.class);
        if (page != null) {
            main.getSupportFragmentManager().beginTransaction().remove(page).commitNowAllowingStateLoss();
        }
        // Its work thread outlives the app too (a locked track's checks may still be under way).
        stopPlayer();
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
        // J63: the player's play list opens and lists the album's tracks.
        main.getTopFragment().getView().findViewById(R.id.btn_play_list).performClick();
        assertTrue("the play list shows", await(() -> {
            PopupWindow list = shadowOf(TingApplication.getInstance()).getLatestPopupWindow();
            return list != null && list.isShowing() && find(list.getContentView(), "小熊起床了") != null;
        }));
    }

    /**
     * A web page's album play (AlbumPlayer) asked for while the player still connects, with a
     * garbage collection before the connection arrives: the album's first track is played.
     */
    @Test
    public void albumPlayAskedWhileThePlayerConnectsPlaysAfterACollection() {
        PlayerHandle[] player = new PlayerHandle[1];
        PlayerHelper.getInstance().addListener(handle -> player[0] = handle);
        ShadowMediaPlayer.setMediaInfoProvider(ServedContentScreensTest::streamed);
        // The helper as while its service connects; the connection then comes with the service's binder.
        PlayerHelper helper = PlayerHelper.getInstance();
        Object playerManager = ReflectionHelpers.getField(helper, "playerManager");
        android.os.IBinder binder = ((android.os.IInterface) ReflectionHelpers.getField(playerManager, "manager")).asBinder();
        ReflectionHelpers.setField(helper, "isConnected", false);
        ReflectionHelpers.setField(helper, "isConnecting", true);
        com.ximalaya.ting.kid.playback.album.AlbumPlayer.INSTANCE.playAlbum(main, 1002L, null);
        System.gc();
        ((android.content.ServiceConnection) ReflectionHelpers.getField(helper, "serviceConnection")).onServiceConnected(null, binder);
        assertTrue("the album's first track is played", await(() -> player[0].getCurrentMedia() instanceof ConcreteTrack
                && ((ConcreteTrack) player[0].getCurrentMedia()).getTrackId() == 100201L));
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

        SchemaController.jump(main, "itingkid://wireless/me_play_record");
        PlayHistoryFragment history = awaitTop(PlayHistoryFragment.class);
        assertTrue("the history lists the played track, shows " + texts(history.getView()),
                await(() -> find(history.getView(), "晚安小河") != null));
    }

    /** A signed-in user subscribes to an album, then plays its track: the player shows the album subscribed. */
    @Test
    public void playerShowsTheSubscribedAlbumAsSubscribed() {
        restoreSignedInAccount(signedInAccount("13800061003"), new Child().setId(43L).setName("Kiki"));
        ShadowMediaPlayer.setMediaInfoProvider(ServedContentScreensTest::streamed);
        Navigator.openAlbumDefault(main, 1002L);
        AlbumContainerFragment album = awaitTop(AlbumContainerFragment.class);
        assertTrue(await(() -> findHolding(album.getView(), "人订阅") != null && find(album.getView(), "晚安小河") != null));
        AlbumFragment detail = child(album.getChildFragmentManager(), AlbumFragment.class);
        detail.mTglSubscribe.performClick();
        assertTrue(await(() -> detail.mTglSubscribe.isEnabled() && detail.mTglSubscribe.isChecked()));
        tap(find(album.getView(), "晚安小河"));
        TrackPlayerFragment player = awaitTop(TrackPlayerFragment.class);
        assertTrue("the player's subscribe toggle is on", await(() -> player.mTglSubscribe.isChecked()));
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
        String oneTrack = String.format(string(R.string.download_search_track_count), 1);
        assertTrue("the track tab counts the matching track", await(() -> texts(search[0].getView()).contains(oneTrack)));
        // J54: a search that finds no album and no track shows their counts of none, not the last search's.
        key.setText("火箭");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        String none = String.format(string(R.string.download_search_album_count), 0);
        assertTrue("the album count is none", await(() -> texts(search[0].getView()).contains(none)));
        String noTracks = String.format(string(R.string.download_search_track_count), 0);
        assertTrue("the track count is none, shows " + texts(search[0].getView()),
                await(() -> texts(search[0].getView()).contains(noTracks)));
        // The empty album list says so.
        View line = findHolding(results[0].getView(), string(R.string.empty_content));
        assertTrue(line != null && line.isShown() && line.getHeight() > 0);
    }

    private SearchFragment openSearch() {
        main.findViewById(R.id.iv_search).performClick();
        SearchFragment[] search = new SearchFragment[1];
        assertTrue(await(() -> (search[0] = child(main.getSupportFragmentManager(), SearchFragment.class)) != null
                && search[0].getView() != null));
        return search[0];
    }

    /** J54: a typed word's suggestions show the album's play count beside an icon one can make out (12dp or more). */
    @Test
    public void typedWordSuggestsTheAlbumWithItsPlayCountIcon() {
        View page = openSearch().getView();
        ((EditText) page.findViewById(R.id.txt_key)).setText("小熊");
        TextView[] count = new TextView[1];
        assertTrue("the suggestions show the album's play count",
                await(() -> (count[0] = page.findViewById(R.id.tvPlayCount)) != null && count[0].isShown()));
        Rect icon = count[0].getCompoundDrawables()[0].getBounds();
        float dp = count[0].getResources().getDisplayMetrics().density;
        assertTrue("the icon is " + icon, icon.width() >= 12 * dp && icon.height() >= 12 * dp);
    }

    /** J55: voice search, opened by the search page's voice button on a device with a microphone, shows its listening cat. */
    @Test
    public void voiceSearchShowsItsListeningCat() {
        XiaoyaLog.enabled = false; // the voice SDK's log goes through its native library
        shadowOf(TingApplication.getInstance().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        shadowOf(TingApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View voice = openSearch().getView().findViewById(R.id.iv_voice);
        assertTrue("the voice button shows", await(() -> voice.isShown() && voice.getWidth() > 0));
        tap(voice);
        LottieAnimationView[] cat = new LottieAnimationView[1];
        assertTrue("the cat shows with its animation and a size", await(() -> (cat[0] = main.findViewById(R.id.ivAnimCat)) != null
                && cat[0].isShown() && cat[0].getComposition() != null && cat[0].getWidth() > 0 && cat[0].getHeight() > 0));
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
    /**
     * J38/J39: the landscape listen home shows its channel's banner row (the banner's pictures
     * loaded, the navigation entries beside them) above its cards.
     */
    @Test
    public void listenHomeShowsItsBannerAndCards() {
        View home = main.getWindow().getDecorView();
        assertTrue("the banner row shows, shows " + texts(home), await(() -> {
            View entry = find(home, "小兔子的彩虹伞");
            while (entry != null && !(entry instanceof BannerView)) {
                entry = (View) entry.getParent();
            }
            if (entry == null || find(entry, "大象的长鼻子") == null) {
                return false;
            }
            ViewGroup pages = ((MZBannerView<?>) entry.findViewById(R.id.viewpager)).getViewPager();
            for (int i = 0; i < pages.getChildCount(); i++) {
                Drawable picture = ((ImageView) pages.getChildAt(i)).getDrawable();
                if (picture == null || shadowOf(picture).getCreatedFromResId() == R.mipmap.jaltalor_loading_img_2_to_1) {
                    return false;
                }
            }
            return pages.getChildCount() > 0;
        }));
        assertTrue("the cards show below it", find(home, "小熊的森林故事") != null);
        // The list ends above the player bar: the user scrolls it to the next card.
        View list = find(home, "小兔子的彩虹伞");
        while (!(list instanceof RecyclerView)) {
            list = (View) list.getParent();
        }
        list.scrollBy(0, list.getHeight() / 2);
        idleOneSecond();
        assertTrue("the next card shows when scrolled to", find(home, "月亮船晚安故事") != null);
    }

    /** The page's view shows each of these texts within the wait. */
    private static boolean shows(Fragment page, String... titles) {
        return await(() -> {
            for (String title : titles) {
                if (page.getView() == null || find(page.getView(), title) == null) {
                    return false;
                }
            }
            return true;
        });
    }

    /** J42: a column (category page) lists the stand-in's albums of that column. */
    @Test
    public void columnListsItsAlbums() {
        SchemaController.jump(main, "itingkid://wireless/album_category_page?id=12&name=Bedtime");
        ColumnDetailFragment page = awaitTop(ColumnDetailFragment.class);
        assertTrue("the column lists its albums, shows " + texts(page.getView()), shows(page, "小熊的森林故事", "月亮船晚安故事"));
    }

    /** E: a column the servers do not know shows the app's own error, not the network error. */
    @Test
    public void unknownColumnShowsTheAppsError() {
        SchemaController.jump(main, "itingkid://wireless/album_category_page?id=99&name=Nowhere");
        ColumnDetailFragment page = awaitTop(ColumnDetailFragment.class);
        String error = awaitError(page);
        assertFalse(error, string(R.string.tips_network_abnormally).equals(error));
    }

    /** J45: the rank home shows its ranks with their albums. */
    @Test
    public void rankHomeShowsItsRanks() {
        SchemaController.jump(main, "itingkid://wireless/rank_list");
        RankHomeFragment page = awaitTop(RankHomeFragment.class);
        assertTrue("the ranks show, shows " + texts(page.getView()), shows(page, "小熊的森林故事", "月亮船晚安故事"));
    }

    /**
     * J51: the scenes show their sub-scenes, and the play button plays the sub-scene's listen list, its
     * tracks in order, then the next list.
     */
    @Test
    public void sceneShowsItsSubScenesAndPlays() {
        PlayerHandle[] player = new PlayerHandle[1];
        PlayerHelper.getInstance().addListener(handle -> player[0] = handle);
        assertTrue(await(() -> player[0] != null));
        List<String> played = new CopyOnWriteArrayList<>();
        player[0].addPlayerStateListener(new PlayerListener() {
            @Override
            public void onPlayingMedia(Media media) {
                String track = ((ConcreteTrack) media).getScenePlaylistId() + "/" + ((ConcreteTrack) media).getTrackId();
                if (played.isEmpty() || !track.equals(played.get(played.size() - 1))) {
                    played.add(track);
                }
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(ServedContentScreensTest::streamed);
        SchemaController.jump(main, "itingkid://wireless/ting_list?sceneId=7");
        ScenesFragment page = awaitTop(ScenesFragment.class);
        assertTrue("the scenes show, shows " + texts(page.getView()), shows(page, "晚安"));
        View play = page.getView().findViewById(R.id.btn_play_pause);
        assertTrue(await(() -> play != null && play.isShown() && find(page.getView(), "月亮船出发") != null));
        play.performClick();
        assertTrue("the listen list plays", await(() -> player[0] != null && player[0].getPlayerState().isStarted()
                && player[0].getCurrentMedia() instanceof ConcreteTrack
                && ((ConcreteTrack) player[0].getCurrentMedia()).getTrackId() == 100201L));
        assertTrue("the list's tracks play in order, then the next list's, plays " + played, await(() -> played.size() >= 3));
        assertEquals(Arrays.asList("711/100201", "711/100202", "712/100203"), played.subList(0, 3));
    }

    /** J46: a subject lists its albums. */
    @Test
    public void subjectListsItsAlbums() {
        Navigator.openSubjectList(main, "12", "Forest", null);
        SubjectAlbumFragment page = awaitTop(SubjectAlbumFragment.class);
        assertTrue("the subject lists its albums, shows " + texts(page.getView()), shows(page, "小熊的森林故事", "月亮船晚安故事"));
    }

    /** J47: the textbook categories show, with the chosen category's albums. */
    @Test
    public void textbookCategoryListsItsAlbums() {
        Navigator.openCategory(main, "3", null);
        TextbookCategoryFragment page = awaitTop(TextbookCategoryFragment.class);
        assertTrue("the textbook page shows, shows " + texts(page.getView()), shows(page, "语文", "小熊的森林故事"));
    }

    /** J48: a picture-book subject category lists its subjects. */
    @Test
    public void pictureBookCategoryListsItsSubjects() {
        Navigator.openSubject(main, "5", null);
        PicBookCategoryListFragment page = awaitTop(PicBookCategoryListFragment.class);
        assertTrue("the category lists its subjects, shows " + texts(page.getView()), shows(page, "雨天绘本", "动物绘本"));
        // The layout is the tab variant's too: its empty tab strip takes no room here.
        assertFalse(page.getView().findViewById(R.id.tab_layout).isShown());
    }

    /** J50: the recommended list shows the recommended albums. */
    @Test
    public void recommendedListShowsAlbums() {
        TingApplication.getInstance().getServiceManager().getAccountService()
                .addDefaultChild(new Child().setAgeGroup(new AgeGroup(AgeGroup.NEW_ID_4_6, 3L, "4-6")));
        Navigator.openRecommendList(main);
        RecommendListFragment page = awaitTop(RecommendListFragment.class);
        assertTrue("the list shows the albums, shows " + texts(page.getView()), shows(page, "小熊的森林故事", "月亮船晚安故事"));
    }
    /** J43: the reading zone shows its columns with their albums. */
    @Test
    public void readingZoneShowsItsColumns() {
        Navigator.openReadZone(main);
        ReadZoneFragment page = awaitTop(ReadZoneFragment.class);
        assertTrue("the reading zone shows, shows " + texts(page.getView()), shows(page, "跟读故事", "小熊的森林故事"));
    }

    /** J52: a growth course page lists its courses. */
    @Test
    public void growthCoursePageListsItsCourses() {
        SchemaController.jump(main, "itingkid://wireless/growthCourse?pageId=301");
        GrowthTypeFragment page = awaitTop(GrowthTypeFragment.class);
        assertTrue("the page lists its courses, shows " + texts(page.getView()), shows(page, "认识颜色小课堂", "数数儿歌课"));
    }

    /** J53: a limit-free subject lists its offers; the offer's album page shows it, and a claim is refused. */
    @Test
    public void limitFreeOfferIsShownAndItsClaimRefused() {
        restoreSignedInAccount(savedAccount(6_100_004L), new Child().setId(44L).setName("Kiki"));
        Navigator.openSubjectList(main, "31", "Free", null);
        SubjectAlbumFragment page = awaitTop(SubjectAlbumFragment.class);
        assertTrue("the offers show, shows " + texts(page.getView()), shows(page, "恐龙王国历险记", "小熊的森林故事"));
        tap(find(page.getView(), "恐龙王国历险记"));
        AlbumContainerFragment album = awaitTop(AlbumContainerFragment.class);
        View[] claim = new View[1];
        assertTrue("the offer shows", await(() -> (claim[0] = album.getView().findViewById(R.id.btn_buy_vip)) != null
                && claim[0].isShown()));
        claim[0].performClick();
        assertTrue("the claim is refused", await(() -> "领取失败".equals(lastToastText())));
    }

    /** J32, J33: a signed-in user who bought nothing sees no bought album and no course of theirs. */
    @Test
    public void signedInUserHasNoBoughtAlbumOrCourse() {
        restoreSignedInAccount(savedAccount(6_100_003L), new Child().setId(43L).setName("Kiki"));
        SchemaController.jump(main, "itingkid://wireless/me_paid");
        PaidAlbumFragment paid = awaitTop(PaidAlbumFragment.class);
        assertTrue("the purchases are empty", await(() -> paid.getView().findViewById(R.id.empty_view).isShown()));
        Navigator.openCourseHome(main);
        MyCourseFragment courses = awaitTop(MyCourseFragment.class);
        UserCoursesFragment[] ongoing = new UserCoursesFragment[1];
        assertTrue("the courses are empty", await(() -> (ongoing[0] = child(courses.getChildFragmentManager(), UserCoursesFragment.class)) != null
                && ongoing[0].getView() != null && ongoing[0].getView().findViewById(R.id.emptyView).isShown()));
    }
    /** D: a paid album's paid track stays locked for a user who has not bought it: tapping it plays nothing. */
    @Test
    public void paidTrackStaysLocked() {
        PlayerHandle[] player = new PlayerHandle[1];
        PlayerHelper.getInstance().addListener(handle -> player[0] = handle);
        ShadowMediaPlayer.setMediaInfoProvider(ServedContentScreensTest::streamed);
        Navigator.openAlbumDefault(main, 1003L);
        AlbumContainerFragment album = awaitTop(AlbumContainerFragment.class);
        assertTrue("the album lists its tracks, shows " + texts(album.getView()), shows(album, "恐龙蛋", "霸王龙来了"));
        tap(find(album.getView(), "霸王龙来了"));
        idleOneSecond();
        assertFalse("the paid track does not play", player[0] != null && player[0].getPlayerState().isStarted()
                && player[0].getCurrentMedia() instanceof ConcreteTrack
                && ((ConcreteTrack) player[0].getCurrentMedia()).getTrackId() == 100302L);
    }

    /** D: an album the data gives no copyright here is refused by the app's copyright check when played. */
    @Test
    public void albumWithoutCopyrightIsRefused() {
        Navigator.openAlbumDefault(main, 1004L);
        AlbumContainerFragment album = awaitTop(AlbumContainerFragment.class);
        assertTrue("the album lists its tracks, shows " + texts(album.getView()), shows(album, "小螃蟹找家"));
        tap(find(album.getView(), "小螃蟹找家"));
        assertTrue("the copyright refusal shows", await(() ->
                child(main.getSupportFragmentManager(), CopyrightLocationDialog.class) != null
                        || child(main.getSupportFragmentManager(), CopyrightDialog.class) != null));
    }
    /** J49: a tag's albums. */
    @Test
    public void tagListsItsAlbums() {
        SchemaController.jump(main, "itingkid://wireless/tagSingle?title=Animals&key=1&value=11");
        TagSingleFragment page = awaitTop(TagSingleFragment.class);
        assertTrue("the tag lists its albums, shows " + texts(page.getView()), shows(page, "小兔子的彩虹伞", "大象的长鼻子"));
    }
    /** J72: an example subject's pay button opens the payment sheet at the subject's price; nothing is paid. */
    @Test
    public void exampleSubjectPayButtonShowsItsPrice() {
        SchemaController.jump(main, "itingkid://wireless/example_detail?albumId=1201");
        ExampleDetailFragment page = awaitTop(ExampleDetailFragment.class);
        View pay = page.getView().findViewById(R.id.tv_payment);
        assertTrue(await(pay::isShown));
        pay.performClick();
        Intent[] sheet = new Intent[1];
        assertTrue("the payment sheet opens", await(() -> (sheet[0] = nextStartedActivity(main)) != null));
        assertEquals(PayDialogActivity.class.getName(), sheet[0].getComponent().getClassName());
        PayDialogActivity dialog = Robolectric.buildActivity(PayDialogActivity.class, sheet[0]).setup().get();
        String price = ((TextView) dialog.findViewById(R.id.tip_price)).getText().toString();
        assertTrue(price, price.contains("19.9"));
    }
}
