/*
 * Runs the reading screen for one textbook, with a page reader inherited from the base activity, a
 * thumbnail strip, a catalog panel and a top or bottom menu bar that hides itself after a delay.
 * It is launched through start(). onCreate copies the book's settings into the shared AppConfig
 * fields and then builds the views. After that it loads catalog, sentence, video and practice
 * data, which come back through callback classes. Menu clicks, page changes and player callbacks
 * all adjust the same menu and state views. Repeat, continuous read and stop are tracked by
 * whether the repeat and play icons are enabled. releaseResources is guarded so that it runs once
 * and posts a single CloseInfo when the screen closes.
 */
package com.velvalix.frame.diandu.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.foxit.sdk.pdf.annots.Annot;
import com.velvalix.frame.common.log.Logger;
import com.velvalix.frame.analytics.event.Analytics;
import com.velvalix.frame.diandu.EvaluateManager;
import com.velvalix.frame.diandu.PRDownloaderManager;
import com.velvalix.frame.diandu.PRSDKManager;
import com.velvalix.frame.diandu.PRViewManager;
import com.velvalix.frame.diandu.R;
import com.velvalix.frame.diandu.adapter.CatalogAdapter;
import com.velvalix.frame.diandu.adapter.ThumbnailAdapter;
import com.velvalix.frame.diandu.bean.BookList;
import com.velvalix.frame.diandu.bean.Catalog;
import com.velvalix.frame.diandu.bean.CloseInfo;
import com.velvalix.frame.diandu.bean.EvaluateGroup;
import com.velvalix.frame.diandu.bean.Knowledges;
import com.velvalix.frame.diandu.bean.PlayMode;
import com.velvalix.frame.diandu.bean.PracticeInfo;
import com.velvalix.frame.diandu.bean.ThumbnailBean;
import com.velvalix.frame.diandu.config.AppConfig;
import com.velvalix.frame.diandu.core.area.AreaConfig;
import com.velvalix.frame.diandu.data.BookDataStore;
import com.velvalix.frame.diandu.data.HttpClients;
import com.velvalix.frame.diandu.event.AnnotEvent;
import com.velvalix.frame.diandu.event.SdkEvent;
import com.velvalix.frame.diandu.event.UmengEvent;
import com.velvalix.frame.diandu.guide.ChainGuide;
import com.velvalix.frame.diandu.guide.GuideOverlay;
import com.velvalix.frame.diandu.guide.GuidePointer;
import com.velvalix.frame.diandu.guide.GuideSequence;
import com.velvalix.frame.diandu.guide.GuideToolTip;
import com.velvalix.frame.diandu.player.AudioPlayer;
import com.velvalix.frame.diandu.utils.BookUtils;
import com.velvalix.frame.diandu.utils.ClickUtils;
import com.velvalix.frame.diandu.utils.NetworkUtils;
import com.velvalix.frame.diandu.utils.PrefsUtils;
import com.velvalix.frame.diandu.utils.ScreenUtils;
import com.velvalix.frame.diandu.utils.VersionUtils;
import com.velvalix.frame.diandu.utils.ViewUtils;
import com.velvalix.frame.diandu.view.SettingPopup;
import com.velvalix.frame.diandu.view.ToastUtils;

import ext.doc.api.common.util.StringUtils;
import ext.doc.api.display.ReaderManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

/**
 * Two menu layouts share one click handler: a standard one and a math one, chosen by isMathBook.
 * Playback banners are shown or hidden by the base activity's callbacks (onRepeatStart,
 * onRepeatEnd, onPlaying, onStopped), which this class overrides.
 */
public class PRViewActivity extends BaseReadActivity implements View.OnClickListener {
    /**
     * Intent extra key for the purchase flag. start() writes it and onCreate reads it, so the two
     * sides match only while both use this constant.
     */
    private static String EXTRA_IS_BUY = "boolean isBuy,";
    private static String EXTRA_START_PAGE = "start_page";

    /**
     * Set in onCreate from the book's practice flag and the feature switches. initViews clears it
     * for any subject other than "12" or "11", and the playback callbacks read it to decide
     * whether the practice icon shows.
     */
    private boolean practiceEnabled;
    private boolean isMathBook;

    private View stepView, menuLine;
    private TextView catalogTitle, portraitOneText, portraitTwoText, landOneText, landTwoText;
    private ImageView practiceIcon, playerStateIcon, readEndIcon;
    private RecyclerView catalogList;
    protected RecyclerView previewList;
    private LinearLayout titleMenu, repeatOut, repeatOutAlt, catalogLayout, readStateLayout;
    private List<ThumbnailBean> thumbnails;
    private TextView errorText;
    protected RelativeLayout mainLayout, readView;
    private RelativeLayout repeatStartOne, repeatStartTwo, bottomBar;

    private RelativeLayout settingMenuItem, settingMenuItemMath;
    ImageView settingIcon, settingIconMath;

    private LinearLayout menuLayout, menuLayoutMath;
    private RelativeLayout menuBackItem, menuBackItemMath, catalogMenuItem, catalogMenuItemMath, repeatMenuItem, playMenuItem, testMenuItem, videoMenuItem;
    private ImageView menuBackIcon, repeatIcon, playIcon, testIcon, videoIcon, catalogIcon, catalogIconMath;

    private ThumbnailAdapter previewAdapter;
    private CatalogAdapter catalogAdapter;

    /**
     * Set on the first pass through releaseResources. Both onPause (when finishing) and onDestroy
     * call that method, so the flag keeps the cleanup and the CloseInfo post to a single run.
     */
    private boolean destroyed = false;

    /**
     * Sequence and its host guide built by showGuide. hideGuide dismisses guideOverlay on
     * rotation.
     */
    GuideSequence guideOverlayHelper;
    ChainGuide guideOverlay;
    /**
     * True from the moment showGuide starts a sequence until hideGuide dismisses it. While it is
     * true, hideBottomBars keeps the title menu visible and does not hide it.
     */
    boolean guideShowing;

    SettingPopup popupMenu;

    /**
     * Starts empty in onCreate. While it stays empty, showEvaluation starts a sentence request
     * instead of an evaluation.
     */
    List<EvaluateGroup> evaluateGroups;
    private String bookTitle;
    private CloseInfo closeInfo;

    /**
     * Wall-clock time at the end of onCreate. releaseResources subtracts it to report reading time
     * in seconds.
     */
    private long startTime;

    /**
     * One shared runnable that auto-hides the menu bar. showBottomBar always removes it before
     * posting it again, so at most one hide is pending on the bar that was posted to.
     */
    private Runnable hideBarsTask = new HideBarsRunnable(this);

    /**
     * Shows the two portrait hint texts and hides the two landscape ones, or the reverse, based on
     * the orientation field. It must run after onConfigurationChanged updates that field.
     */
    private void updateOrientationViews() {
        if (orientation == PORTRAIT) {
            // 竖屏
            portraitOneText.setVisibility(View.VISIBLE);
            portraitTwoText.setVisibility(View.VISIBLE);
            landOneText.setVisibility(View.GONE);
            landTwoText.setVisibility(View.GONE);
        } else {
            landOneText.setVisibility(View.VISIBLE);
            landTwoText.setVisibility(View.VISIBLE);
            portraitOneText.setVisibility(View.GONE);
            portraitTwoText.setVisibility(View.GONE);

        }
    }

    /**
     * Entry point for opening a book. It logs the book id, reports an open event through both the
     * Umeng event sender and Analytics, and then launches this activity. The purchase flag, the
     * start page and the serialized book go in as extras that onCreate reads back.
     */
    public static void start(Context context, BookList.TextbooksBean book, boolean hasBuy, int page) {
        Logger.info("PRViewActivity", "打开书籍" + book.getBook_id());
        UmengEvent umengEvent = new UmengEvent("ym_jiaocai");
        Map<String, String> map = new HashMap<>();
        map.put("ym_jiaocai", book.getBook_id() + "");
        umengEvent.setMap(map);
        NetworkUtils.sendEvent(umengEvent);

        Analytics.onEvent("dd100001", book.book_id);

        // The book is passed as a serializable extra under the key "book". onCreate casts it back
        // to BookList.TextbooksBean.
        Intent intent = new Intent(context, PRViewActivity.class);
        intent.putExtra(EXTRA_IS_BUY, hasBuy);
        intent.putExtra(EXTRA_START_PAGE, page);
        intent.putExtra("book", book);
        context.startActivity(intent);
    }

    private void disableView(View view) {
        view.setEnabled(false);
    }

    /**
     * A null or empty list shows the error text and hides the list; tapping that text calls
     * loadCatalogData again. Otherwise the list is stored in the inherited catalogs field and
     * shown. The adapter, its click listener and the layout manager are created only on the first
     * non-empty call, and later calls only swap the data.
     */
    void showCatalog(List<Catalog> catalogs) {
        if (catalogs == null || catalogs.size() == 0) {
            errorText.setVisibility(View.VISIBLE);
            catalogList.setVisibility(View.GONE);
        } else {
            this.catalogs = catalogs;
            if (catalogAdapter == null) {
                catalogAdapter = new CatalogAdapter(this);
                catalogAdapter.setOnItemClickListener(new CatalogItemListener(this));
                catalogList.setAdapter(catalogAdapter);
                catalogList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
                // currentCatalog is resolved here only when the adapter is first created, using
                // currentPage as it is at that moment.
                currentCatalog = BookUtils.findCatalog(catalogs, currentPage);
            }
            catalogAdapter.setData(catalogs);
            catalogAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds and plays a chain of tooltips attached to the menu icons. Non-math books get five
     * steps: catalog, repeat, test, setting, and a final step on stepView. Math books get three:
     * catalog, video, and stepView. The last step of each uses an overlay with no hole and its own
     * end listener.
     */
    final void showGuide(boolean forced) {
        // 仅在新版本首次打开或强制时显示引导
        int readVersion = PrefsUtils.getInt(this, "click_read_version", 0);
        // Skips the guide when the stored version is at least the current version code and forced
        // is false. For example, stored 0 with version code 20 shows the guide and then stores 20,
        // so the next open with forced false returns here.
        if (readVersion >= VersionUtils.getVersionCode(this) && !forced) {
            return;
        }

        guideShowing = true;
        // Rounded-hole overlay. It is the sequence's default overlay, and the math branch also
        // sets it explicitly on its first two steps. Its listener is a GuideOverlayListener.
        GuideOverlay roundedBuilder = new GuideOverlay();
        roundedBuilder.setBackgroundColor(context.getResources().getColor(R.color.transparent_60));
        roundedBuilder.setStyle(GuideOverlay.Style.ROUNDED_RECTANGLE);
        roundedBuilder.setOnClickListener(new GuideOverlayListener(this));
        roundedBuilder.setDisableClick(true);

        ChainGuide guideBuilder = ChainGuide.create(this);
        GuideSequence.Builder helperBuilder;

        if (!isMathBook) {
            GuideToolTip info = new GuideToolTip();
            info.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            info.setDescription(getString(R.string.help_step_catalog));
            info.setGravity(Gravity.RIGHT | Gravity.BOTTOM);

            GuideToolTip info1 = new GuideToolTip();
            info1.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            info1.setDescription(getString(R.string.help_step_repeat));
            info1.setGravity(Gravity.BOTTOM);

            GuideToolTip info2 = new GuideToolTip();
            info2.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            info2.setDescription(getString(R.string.help_step_test));
            info2.setGravity(Gravity.BOTTOM);

            GuideToolTip info3 = new GuideToolTip();
            info3.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            info3.setDescription(getString(R.string.help_step_setting));
            info3.setGravity(Gravity.LEFT | Gravity.BOTTOM);

            GuideToolTip info4 = new GuideToolTip();
            info4.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            info4.setDescription(getString(R.string.help_step_click));
            info4.setGravity(Gravity.CENTER);

            // The first step reuses guideBuilder, the ChainGuide created above; each later step
            // gets a fresh ChainGuide.create(this).
            ChainGuide guide = guideBuilder.setToolTip(info);
            guide.attachTo(catalogIcon);

            ChainGuide guide1 = ChainGuide.create(this).setToolTip(info1);
            guide1.attachTo(repeatIcon);

            ChainGuide guide2 = ChainGuide.create(this).setToolTip(info2);
            guide2.attachTo(testIcon);

            ChainGuide guide3 = ChainGuide.create(this).setToolTip(info3);
            guide3.attachTo(settingIcon);

            // Final step overlay: 60 percent dim, no cut-out hole, and clicks on it go to
            // GuideEndListener instead of the views underneath.
            GuideOverlay blankBuilder = new GuideOverlay();
            blankBuilder.setBackgroundColor(context.getResources().getColor(R.color.transparent_60));
            blankBuilder.setStyle(GuideOverlay.Style.NO_HOLE);
            blankBuilder.setDisableClick(true);
            blankBuilder.setHoleOffset(-10);
            blankBuilder.setOnClickListener(new GuideEndListener(this));

            ChainGuide guide4 = ChainGuide.create(this).setToolTip(info4).setOverlay(blankBuilder);
            guide4.attachTo(stepView);

            helperBuilder = new GuideSequence.Builder();
            helperBuilder.add(guide, guide1, guide2, guide3, guide4);
        } else {
            GuideToolTip info = new GuideToolTip();
            info.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            info.setDescription(getString(R.string.help_step_catalog));
            info.setGravity(Gravity.RIGHT | Gravity.BOTTOM);

            GuideToolTip info1 = new GuideToolTip();
            info1.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            info1.setDescription(getString(R.string.help_step_math));
            info1.setGravity(Gravity.BOTTOM);

            GuideToolTip info2 = new GuideToolTip();
            info2.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            info2.setDescription(getString(R.string.help_step_click));
            info2.setGravity(Gravity.CENTER);

            // In the math branch, both icon steps carry the rounded overlay explicitly, and the
            // final step gets its own hole-less overlay that ends with MathGuideEndListener.
            ChainGuide guide = guideBuilder.setToolTip(info).setOverlay(roundedBuilder);
            guide.attachTo(catalogIconMath);

            ChainGuide guide1 = ChainGuide.create(this).setToolTip(info1).setOverlay(roundedBuilder);
            guide1.attachTo(videoIcon);

            GuideOverlay blankBuilder = new GuideOverlay();
            blankBuilder.setBackgroundColor(context.getResources().getColor(R.color.transparent_60));
            blankBuilder.setStyle(GuideOverlay.Style.NO_HOLE);
            blankBuilder.setOnClickListener(new MathGuideEndListener(this));
            blankBuilder.setDisableClick(true);
            blankBuilder.setHoleOffset(-10);

            ChainGuide guide2 = ChainGuide.create(this).setToolTip(info2).setOverlay(blankBuilder);
            guide2.attachTo(stepView);

            helperBuilder = new GuideSequence.Builder();
            helperBuilder.add(guide, guide1, guide2);
        }

        // Steps without their own overlay fall back to the rounded overlay. The default pointer is
        // cleared, so no pointer is drawn.
        helperBuilder.setDefaultOverlay(roundedBuilder);
        helperBuilder.setDefaultPointer((GuidePointer) null);
        // Continue mode is set to OVERLAY_LISTENER, which ties moving between steps to the
        // overlays' click listeners set above.
        helperBuilder.setContinueMode(GuideSequence.ContinueMode.OVERLAY_LISTENER);
        // The sequence is played through a separate ChainGuide, and that instance becomes
        // guideOverlay, the object hideGuide dismisses.
        guideOverlayHelper = helperBuilder.build();
        ChainGuide sequenceGuide = ChainGuide.create(this);
        sequenceGuide.play(guideOverlayHelper);
        guideOverlay = sequenceGuide;

        // 更新一下新版本用户读书向导
        PrefsUtils.putInt(this, "click_read_version", VersionUtils.getVersionCode(this));
    }

    /**
     * Posts an SdkEvent of type 6 with book id, page, chapter and this activity for the practice
     * screen. For math books, when the practice list is empty and force is false, it requests
     * practice data with intent true and returns without posting anything.
     */
    final void openPractice(boolean force) {
        SdkEvent sdkEvent = new SdkEvent(6);
        sdkEvent.bookId = AppConfig.bookId;
        sdkEvent.page = currentPage + "";
        if (isMathBook) {
            if (!force && (AppConfig.mathPractices == null || AppConfig.mathPractices.size() == 0)) {
                requestMathData(true);
                return;
            }
            // Practice entries are looked up by absolute page, currentPage plus AppConfig.exPages.
            // For example, currentPage 8 with exPages 2 looks up page 10. The path is attached
            // only when the entry exists and its practice string is non-empty.
            PracticeInfo practiceInfo = BookUtils.getPracticeInfo(currentPage + AppConfig.exPages);
            if (practiceInfo != null && !StringUtils.isEmpty(practiceInfo.getPractice())) {
                sdkEvent.practicePath = practiceInfo.getPractice();
            }
        }
        // With no chapter known yet, the catalog node for the same offset page supplies chapterId
        // and chapterName. If no node covers that page, nothing is posted.
        if (StringUtils.isEmpty(chapterId)) {
            currentCatalog = BookUtils.findCatalog(catalogs, currentPage + AppConfig.exPages);
            if (currentCatalog == null) {
                return;
            }
            chapterId = currentCatalog.getNodeID();
            chapterName = currentCatalog.getNodeName();
        }
        sdkEvent.chapterId = chapterId;
        sdkEvent.activity = this;
        EventBus.getDefault().post(sdkEvent);
    }

    /**
     * Starts a video data request built from the token and book id. The intent flag is handed to
     * VideoDataRequest, and the request object is created without keeping a reference.
     */
    private void requestVideoData(boolean intent) {
        new VideoDataRequest(this, this, AppConfig.getToken(), AppConfig.bookId, intent);
    }

    /**
     * Practice data is requested only when AppConfig.fullFeature is on. Otherwise the call does
     * nothing, so openPractice with force false keeps returning early while the list stays empty.
     */
    private void requestMathData(boolean intent) {
        if (AppConfig.fullFeature) {
            new PracticeDataRequest(this, this, AppConfig.getToken(), AppConfig.bookId, intent);
        }
    }

    /**
     * Fetches the book's sentence JSON over HTTP GET with an asynchronous OkHttp call. The result
     * and the intent flag go to SentenceCallback on OkHttp's callback thread, not the UI thread. A
     * new OkHttpClient is created on each call.
     */
    private void loadSentences(final boolean intent) {
        OkHttpClient httpClient = new OkHttpClient();
        // URL form: base URL, then /static/textbook/chapter/, then bookId followed by
        // _sentence.json, with appkey and userID as query parameters.
        Request request = new Request.Builder()
                .get()
                .url(HttpClients.getBaseUrl() + "/static/textbook/chapter/" + AppConfig.bookId + "_sentence.json" + "?appkey=" + "pep_click" + "&userID=" + AppConfig.userId)
                .build();
        Call call = httpClient.newCall(request);
        call.enqueue(new SentenceCallback(this, intent));
    }

    /**
     * Starts an evaluation for the visible page or pages through EvaluateManager. If
     * evaluateGroups is still null or empty, it only triggers loadSentences(true) and returns.
     */
    final void showEvaluation(boolean intent) {
        if (evaluateGroups == null || evaluateGroups.size() == 0) {
            loadSentences(true);
        } else {
            // Portrait filters a single page, currentPage minus titlePages. For example,
            // currentPage 10 with titlePages 4 gives page 6 to 6. Landscape takes the start page
            // + 1 as the end.
            int startPage = currentPage - titlePages;
            // In landscape the two-page spread is covered. For example, currentPage 10 with
            // titlePages 4 filters pages 6 to 7.
            int endPage = orientation == LANDSCAPE ? currentPage - titlePages + 1 : currentPage - titlePages;
            ArrayList<EvaluateGroup> evaluates = BookUtils.filterEvaluates(evaluateGroups, startPage, endPage);
            if (evaluates != null && evaluates.size() > 0) {

                // Playback is paused and the state icon changes before the evaluation opens. In
                // NORMAL play mode an AnnotEvent with a null annotation is also posted.
                if (player != null) {
                    player.pause();
                    playerStateIcon.setBackgroundResource(R.drawable.read_go_on);
                    if (playMode == PlayMode.NORMAL) {
                        EventBus.getDefault().post(new AnnotEvent(null));
                    }
                }

                // 章节信息缺失时取当前目录节点
                if (currentCatalog != null) {
                    chapterId = TextUtils.isEmpty(chapterId) ? currentCatalog.getNodeID() : chapterId;
                    chapterName = TextUtils.isEmpty(chapterName) ? currentCatalog.getNodeName() : chapterName;
                }

                // bookTitle comes from onCreate (name, grade and term). currentPage is passed as
                // is, without subtracting titlePages.
                EvaluateManager.getInstance().startEvaluate(context, bookTitle, currentPage, chapterId, chapterName, evaluates);
            } else {
                ToastUtils.create(this, "无测评内容").show();
            }
        }

    }

    /**
     * Dismisses the guide only when guideOverlay exists and still has an overlay. Only in that
     * case is guideShowing cleared; otherwise it is left unchanged.
     */
    private void hideGuide() {
        if (guideOverlay != null && guideOverlay.getOverlay() != null) {
            guideOverlay.dismiss();

            guideShowing = false;

        }
    }

    /**
     * Binds every view, attaches this activity as click listener, and adds the reader view from
     * createReadView. It then applies the saved settings and the subject-specific practice icon,
     * fills the thumbnail strip, enables the menu buttons and resets reading. It reads book,
     * isMathBook and practiceEnabled, so onCreate must set those first.
     */
    private void initViews() {
        stepView = findViewById(R.id.v_step);
        titleMenu = findViewById(R.id.ll_title_menu);
        menuLine = findViewById(R.id.v_menu_line);
        readView = (RelativeLayout) findViewById(R.id.rl_read_view);
        previewList = findViewById(R.id.rclv_preview);

        menuBackIcon = findViewById(R.id.iv_menu_back);
        menuBackItem = findViewById(R.id.rl_menu_back);
        menuBackItemMath = (RelativeLayout) findViewById(R.id.rl_menu_back_math);
        menuBackItem.setOnClickListener(this);
        menuBackItemMath.setOnClickListener(this);

        menuLayout = findViewById(R.id.ll_menu);
        menuLayoutMath = (LinearLayout) findViewById(R.id.ll_menu_math);
        catalogMenuItem = (RelativeLayout) findViewById(R.id.rl_menu_catalog);
        catalogMenuItemMath = (RelativeLayout) findViewById(R.id.rl_menu_catalog_math);
        catalogMenuItem.setOnClickListener(this);
        catalogMenuItemMath.setOnClickListener(this);

        catalogIcon = (ImageView) findViewById(R.id.iv_menu_catalog);
        catalogIconMath = (ImageView) findViewById(R.id.iv_menu_catalog_math);

        repeatMenuItem = (RelativeLayout) findViewById(R.id.rl_menu_repeat);
        repeatMenuItem.setOnClickListener(this);
        repeatIcon = (ImageView) findViewById(R.id.iv_menu_repeat);

        playMenuItem = (RelativeLayout) findViewById(R.id.rl_menu_play);
        playMenuItem.setOnClickListener(this);
        playIcon = (ImageView) findViewById(R.id.iv_menu_play);

        testMenuItem = (RelativeLayout) findViewById(R.id.rl_menu_test);
        testMenuItem.setOnClickListener(this);
        testIcon = (ImageView) findViewById(R.id.iv_menu_test);


        settingMenuItem = findViewById(R.id.rl_menu_setting);
        settingMenuItemMath = (RelativeLayout) findViewById(R.id.rl_menu_setting_math);
        settingIcon = findViewById(R.id.iv_menu_setting);
        settingIconMath = (ImageView) findViewById(R.id.iv_menu_setting_math);
        settingMenuItem.setOnClickListener(this);
        settingMenuItemMath.setOnClickListener(this);

        repeatStartOne = findViewById(R.id.rl_repeat_start_one);
        repeatStartTwo = (RelativeLayout) findViewById(R.id.rl_repeat_start_two);

        repeatOut = (LinearLayout) findViewById(R.id.ll_repeat_out);
        repeatOutAlt = (LinearLayout) findViewById(R.id.ll_repeat_out_);
        repeatOut.setOnClickListener(this);
        repeatOutAlt.setOnClickListener(this);

        practiceIcon = findViewById(R.id.iv_read_practice);
        practiceIcon.setOnClickListener(this);

        videoIcon = (ImageView) findViewById(R.id.iv_menu_video);

        readEndIcon = (ImageView) findViewById(R.id.iv_read_end);
        readEndIcon.setOnClickListener(this);

        playerStateIcon = (ImageView) findViewById(R.id.iv_player_state);
        playerStateIcon.setOnClickListener(this);

        readStateLayout = (LinearLayout) findViewById(R.id.ll_read_state);

        bottomBar = (RelativeLayout) findViewById(R.id.rl_bottom);

        videoMenuItem = (RelativeLayout) findViewById(R.id.rl_menu_video);
        videoMenuItem.setOnClickListener(this);
        catalogLayout = (LinearLayout) findViewById(R.id.catalog_layout);
        errorText = findViewById(R.id.tv_error);
        catalogList = findViewById(R.id.rclv_catalog);
        catalogTitle = findViewById(R.id.tv_catalog_title);

        portraitOneText = (TextView) findViewById(R.id.tv_portrait_one);
        portraitTwoText = (TextView) findViewById(R.id.tv_portrait_two);
        landOneText = (TextView) findViewById(R.id.tv_land_one);
        landTwoText = (TextView) findViewById(R.id.tv_land_two);

        // The error text doubles as a retry button: onClick routes R.id.tv_error to
        // loadCatalogData.
        errorText.setOnClickListener(this);

        // 添加阅读视图
        readView.addView(createReadView());
        // Only one of the two menu layouts is visible. The math layout carries the video item and
        // its own back, catalog and setting items.
        if (isMathBook) {
            menuLayoutMath.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.GONE);
        } else {
            menuLayout.setVisibility(View.VISIBLE);
            menuLayoutMath.setVisibility(View.GONE);
        }
        updateOrientationViews();

        // 设置项初始化
        showReadArea = PrefsUtils.getBoolean(this, "click_read_area_show", true);
        // Missing preferences default to showing the read area and the translation.
        showTranslate = PrefsUtils.getBoolean(this, "click_read_translate", true);
        // The stored speed is a percentage turned into a factor: the default 100 gives 1.0 and a
        // stored 80 gives 0.8.
        AppConfig.readSpeed = PrefsUtils.getInt(this, "click_read_speed", 100) / (float)100;

        // The area setting is also copied into the static AreaConfig.showArea.
        AreaConfig.showArea = showReadArea;

        // Visibility is set from practiceEnabled first. The subject check below can then force it
        // off: subjects "12" and "11" each get their own icon, and every other subject clears
        // practiceEnabled and hides the icon.
        practiceIcon.setVisibility(practiceEnabled ? View.VISIBLE : View.GONE);
        if ("12".equals(book.subject_id)) {
            practiceIcon.setBackgroundResource(R.drawable.read_practice_dc);
        } else if ("11".equals(book.subject_id)) {
            practiceIcon.setBackgroundResource(R.drawable.read_practice_sz);
        } else {
            practiceEnabled = false;
            practiceIcon.setVisibility(View.GONE);
        }

        // The catalog title joins name, grade and term, with a space after the name; bookTitle in
        // onCreate joins the same parts with no space.
        catalogTitle.setText(book.getBook_name() + " " + book.getGrade() + book.getTerm());

        initPreviewList();

        enableMenuButtons();

        // resetReading comes from the base activity and runs last, after the menu icons are
        // enabled.
        resetReading();
    }

    /**
     * Opens the knowledge video list for the current page. If no math videos are cached yet, it
     * requests them with intent true instead. An analytics event is sent only when
     * AppConfig.fullFeature is on.
     */
    final void showKnowledgeVideo() {

        if (AppConfig.fullFeature) {
            UmengEvent umengEvent = new UmengEvent("ym_sxjc_zsjj");
            Map<String, String> map = new HashMap<>();
            map.put("ym_sxjc_zsjj", AppConfig.bookId + "");
            umengEvent.setMap(map);
            NetworkUtils.sendEvent(umengEvent);
        }

        // onCreate clears AppConfig.mathVideos, so the first tap after opening a book goes through
        // this request unless the request from onCreate has already filled the list.
        if (AppConfig.mathVideos == null || AppConfig.mathVideos.size() == 0) {
            requestVideoData(true);
        } else {
            // Videos are looked up by absolute page (currentPage plus exPages). An empty result
            // shows a short toast instead of opening the list.
            List<Knowledges> knowledges = BookUtils.getKnowledges(currentPage + AppConfig.exPages);
            if (knowledges == null || knowledges.size() == 0) {
                ToastUtils.createWithDuration(this, "暂无知识讲解", Toast.LENGTH_SHORT).show();
            } else {
                MathVideoListActivity.start(this, knowledges, "知识讲解", 1);
            }
        }
    }

    /**
     * Creates the settings popup once, keyed to the book's subject, and reuses it afterwards. Each
     * call shows it anchored at menuLine.
     */
    private void showSettingPopup() {
        if (popupMenu == null) {
            popupMenu = new SettingPopup(this, book.subject_id);
            popupMenu.setListener(new SettingPopupListener(this));
        }
        popupMenu.show(menuLine, true);
    }

    /**
     * Disables both catalog icons while the panel is open; hideCatalogPanel enables them again.
     */
    private void showCatalogPanel() {
        catalogIcon.setEnabled(false);
        catalogIconMath.setEnabled(false);

        catalogLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true only when the panel was visible and has now been closed. onClick, showBottomBar
     * and onKeyDown use that result to consume the event.
     */
    final boolean hideCatalogPanel() {
        if (catalogLayout.getVisibility() == View.VISIBLE) {
            catalogIcon.setEnabled(true);
            catalogIconMath.setEnabled(true);

            catalogLayout.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Prefers the locally stored catalog when the book is downloaded and otherwise asks
     * PRSDKManager for it, with CatalogCallback handling the result. An empty local list also
     * falls through to the remote request.
     */
    private void loadCatalogData() {
        if (PRDownloaderManager.getInstance().isDownloaded(book)) {
            catalogs = BookDataStore.load(AppConfig.bookId).getCatalogList();
        }
        if (catalogs == null || catalogs.size() == 0) {
            PRSDKManager.getInstance().getBookCatalogById(AppConfig.bookId, new CatalogCallback(this));
        } else {
            showCatalog(catalogs);
        }
    }

    /**
     * Shows the bottom bar only when the title menu is off. The thumbnail adapter, horizontal
     * layout manager and listeners are created once; the thumbnail list is rebuilt from the page
     * settings on every call.
     */
    private void initPreviewList() {
        if (AppConfig.showTitleMenu) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }

        if (previewAdapter == null) {
            previewAdapter = new ThumbnailAdapter(this);
            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            previewList.setLayoutManager(manager);
            previewList.setAdapter(previewAdapter);
            previewAdapter.setOnItemClickListener(new ThumbnailClickListener(this));

            previewList.addOnScrollListener(new PreviewScrollListener(this));
        }

        // Thumbnails come from the page source plus titlePages, titlePrefix and titleOffset, all
        // of which onCreate sets from the book.
        thumbnails = PRViewManager.getBookCatalog(pageSource, titlePages, titlePrefix, titleOffset);
        previewAdapter.setData(thumbnails);
        previewAdapter.notifyDataSetChanged();
    }

    /**
     * Run by hideBarsTask and by showBottomBar when it toggles the bar off. In title-menu mode the
     * menu stays up while the guide or the settings popup is showing, because showBottomBar(true)
     * is called and restarts the timer. It also stays up while a repeat banner is visible.
     */
    final void hideBottomBars() {
        if (AppConfig.showTitleMenu) {
            if (guideShowing) {
                showBottomBar(true);
                return;
            }
            if (popupMenu != null && popupMenu.isShowing()) {
                showBottomBar(true);
                return;
            }
            // 播放状态
            if (repeatStartOne.getVisibility() == View.VISIBLE || repeatStartTwo.getVisibility() == View.VISIBLE) {
                return;
            }
            if (titleMenu.getVisibility() != View.VISIBLE) {
                return;
            }
            // The settings popup is hidden along with the title menu. The popupMenu.isShowing
            // check above already returned when it was open, so this only clears its hidden state.
            if (popupMenu != null) {
                popupMenu.hide();
            }

            ViewUtils.hideWithAnim(titleMenu, 300);
            return;
        }

        // Without the title menu, only the bottom bar is animated out, over 300 ms, and only when
        // it is visible.
        if (bottomBar.getVisibility() != View.VISIBLE) {
            return;
        }
        ViewUtils.hideWithAnim(bottomBar, 300);
    }

    /**
     * Enabled icons mean idle. onClick disables repeatIcon or playIcon to mark the mode that is
     * running and checks isEnabled to decide between starting and stopping.
     */
    private void enableMenuButtons() {
        repeatIcon.setEnabled(true);
        testIcon.setEnabled(true);
        playIcon.setEnabled(true);
    }

    /**
     * Keeps the thumbnail strip in step with the reader: it scrolls to the page and selects it if
     * it is not already selected. A visible bottom bar has its auto-hide timer restarted through
     * showBottomBar(true), which does not toggle it.
     */
    @Override
    protected void onPageChanged(int page) {
        super.onPageChanged(page);
        if (bottomBar.getVisibility() == View.VISIBLE) {
            showBottomBar(true);
        }
        previewList.scrollToPosition(page);
        if (previewAdapter.getSelectedPosition() != page) {
            previewAdapter.setSelectedPosition(page);
        }
    }

    /**
     * With the full version on, posts an SdkEvent of type 8 carrying the selected type. Otherwise
     * it shows a non-cancelable dialog whose buy and cancel buttons are handled by
     * BuyClickListener, which receives the type, and by CancelClickListener.
     */
    @Override
    protected void onTypeSelected(final String type) {
        if (AppConfig.fullVersion) {
            SdkEvent sdkEvent = new SdkEvent(8);
            sdkEvent.bookId = AppConfig.bookId;
            sdkEvent.type = type;
            sdkEvent.activity = this;
            EventBus.getDefault().post(sdkEvent);
        } else {
            new AlertDialog.Builder(this).setTitle("提示").setMessage("当前为体验模式，购买后可以使用完整版哦~").setCancelable(false).setPositiveButton("前往购买", new BuyClickListener(this, type)).setNegativeButton("取消", new CancelClickListener(this)).create().show();
        }
    }

    /**
     * The argument names the target state: true pauses and shows the start image, false resumes
     * and shows the pause image. With no player it does nothing, not even an icon change.
     */
    protected void onPlayStateChanged(boolean pause) {
        if (player == null) return;

        if (pause) {
            player.pause();
            playerStateIcon.setBackgroundResource(R.drawable.read_play_start);
        } else {
            player.resume();
            playerStateIcon.setBackgroundResource(R.drawable.read_play_pause);
        }
    }

    /**
     * Repeat mode shows the first repeat banner, hides the second banner and the read-state
     * layout, and restores the practice icon from practiceEnabled.
     */
    @Override
    protected void onRepeatStart() {
        readStateLayout.setVisibility(View.GONE);
        practiceIcon.setVisibility(practiceEnabled ? View.VISIBLE : View.GONE);
        repeatStartOne.setVisibility(View.VISIBLE);
        repeatStartTwo.setVisibility(View.GONE);
    }

    /**
     * Closing an open catalog panel takes priority over everything else. Thumbnails are rebuilt if
     * still empty. The active bar (title menu or bottom bar) is then shown if hidden, or toggled
     * off when fromOnPageChanged is false. Whenever the bar ends up shown, a fresh five-second
     * auto-hide is scheduled.
     */
    @Override
    protected void showBottomBar(boolean fromOnPageChanged) {
        if (hideCatalogPanel()) {
            return;
        }

        // Thumbnails can be empty here if the page source had nothing when initPreviewList ran;
        // rebuilding on demand fills the strip once data exists.
        if (thumbnails == null || thumbnails.size() == 0) {
            thumbnails = PRViewManager.getBookCatalog(pageSource, titlePages, titlePrefix, titleOffset);
            previewAdapter.setData(thumbnails);
            previewAdapter.notifyDataSetChanged();
        }

        if (AppConfig.showTitleMenu) {
            // A visible bar tapped directly (fromOnPageChanged false) is hidden at once. Calls
            // with true only extend its display time.
            if (titleMenu.getVisibility() == View.GONE) {
                titleMenu.setVisibility(View.VISIBLE);
                ViewUtils.showWithAnim(titleMenu, 300);
            } else if (!fromOnPageChanged) {
                hideBottomBars();
                return;
            }

            // Removing before posting cancels any earlier pending hide, so a bar shown at 0 s and
            // touched again at 3 s hides at 8 s, not at 5 s.
            titleMenu.removeCallbacks(hideBarsTask);
            titleMenu.postDelayed(hideBarsTask, 5000L);
            return;
        }

        if (bottomBar.getVisibility() == View.GONE) {
            bottomBar.setVisibility(View.VISIBLE);
            ViewUtils.showWithAnim(bottomBar, 300);
        } else if (!fromOnPageChanged) {
            hideBottomBars();
            return;
        }

        bottomBar.removeCallbacks(hideBarsTask);
        bottomBar.postDelayed(hideBarsTask, 5000L);
    }

    /**
     * Sets the state icon only: true shows the pause image and false the start image. The player
     * itself is not touched.
     */
    @Override
    protected void updatePlayIcon(boolean play) {
        if (play) {
            playerStateIcon.setBackgroundResource(R.drawable.read_play_pause);
        } else {
            playerStateIcon.setBackgroundResource(R.drawable.read_play_start);
        }
    }

    /**
     * The same as onRepeatStart except that the second repeat banner is shown instead of the
     * first.
     */
    @Override
    protected void onRepeatEnd() {
        readStateLayout.setVisibility(View.GONE);
        practiceIcon.setVisibility(practiceEnabled ? View.VISIBLE : View.GONE);
        repeatStartOne.setVisibility(View.GONE);
        repeatStartTwo.setVisibility(View.VISIBLE);
    }

    /**
     * During continuous play both repeat banners and the practice icon are hidden, the read-state
     * layout with the player controls is shown, and the icon shows the pause image.
     */
    @Override
    protected void onPlaying() {
        repeatStartOne.setVisibility(View.GONE);
        repeatStartTwo.setVisibility(View.GONE);
        readStateLayout.setVisibility(View.VISIBLE);
        practiceIcon.setVisibility(View.GONE);

        playerStateIcon.setBackgroundResource(R.drawable.read_play_pause);
    }

    /**
     * Returns to idle: re-enables all three menu icons, resets reading, and hides every playback
     * banner.
     */
    @Override
    protected void onStopped() {
        enableMenuButtons();
        resetReading();

        // onPlayStateChanged(false) sets the icon to the pause image and, when a player exists,
        // calls its resume.
        onPlayStateChanged(false);

        repeatStartOne.setVisibility(View.GONE);
        repeatStartTwo.setVisibility(View.GONE);
        readStateLayout.setVisibility(View.GONE);
        practiceIcon.setVisibility(practiceEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs the base cleanup and then posts a CloseInfo with the last page, title, chapter name and
     * reading time. Later calls only log and return because destroyed is already set.
     */
    @Override
    protected void releaseResources() {
        Logger.info("PRViewActivity", "destroy");
        if (destroyed) {
            Logger.info("PRViewActivity", "___false");
            return;
        }

        super.releaseResources();
        destroyed = true;
        Logger.info("PRViewActivity", "___回收资源");

        closeInfo = new CloseInfo();

        closeInfo.pageIndex = currentPage;
        closeInfo.title = bookTitle;
        closeInfo.unit = chapterName;
        // Elapsed milliseconds are divided down to whole seconds. For example, 90,500 ms gives 90.
        closeInfo.readingTime = (int)(System.currentTimeMillis() - startTime) / 1000;

        EventBus.getDefault().post(closeInfo);
    }

    /**
     * Every click first closes an open settings popup or catalog panel and is consumed by that. A
     * click blocked by ClickUtils throttling also does nothing. The remaining clicks are routed by
     * view id; most menu actions also call showBottomBar(true) to restart the auto-hide timer and
     * log an analytics event with the current page.
     */
    @Override
    public void onClick(View view) {
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.hide();
            return;
        }

        if (hideCatalogPanel()) {
            return;
        }

        if (!ClickUtils.isClickAllowed()) {
            return;
        }

        int id = view.getId();
        // Back closes the catalog panel if one is open, otherwise it finishes the activity.
        if (id == R.id.rl_menu_back || id == R.id.rl_menu_back_math) {
            if (hideCatalogPanel()) {
                return;
            }
            finish();
        } else if (id == R.id.rl_menu_catalog || id == R.id.rl_menu_catalog_math) {
            showBottomBar(true);
            Analytics.onEvent("dd010030", AppConfig.bookId, "", "page_index:" + currentPage);

            showCatalogPanel();
        } else if (id == R.id.rl_menu_repeat) {
            showBottomBar(true);
            Analytics.onEvent("dd010033", AppConfig.bookId, "", "page_index:" + currentPage);
            // An enabled repeat icon means repeat is not running. The icon is disabled to mark
            // repeat as active and startRepeat begins. Tapping it again while disabled stops and
            // resets.
            if (repeatIcon.isEnabled()) {
                enableMenuButtons();
                disableView(repeatIcon);
                startRepeat();
            } else {
                onStopped();
                resetReading();
            }
        } else if (id == R.id.rl_menu_play) {
            showBottomBar(true);
            Analytics.onEvent("dd010032", AppConfig.bookId, "", "page_index:" + currentPage);
            if (playIcon.isEnabled()) {
                // Continuous reading starts from the reader's first annotation. When the page has
                // none, a toast says there is no content and the icons stay unchanged.
                Annot annot = ReaderManager.getInstance().getReader().getFirstAnnot();
                if (annot != null) {
                    enableMenuButtons();
                    disableView(playIcon);

                    startContinuousRead(annot);
                    onPlaying();
                } else {
                    ToastUtils.createWithDuration(this, "无连读内容", Toast.LENGTH_SHORT).show();
                }
            } else {
                onStopped();
                resetReading();
            }
        } else if (id == R.id.rl_menu_test) {
            showBottomBar(true);
            Analytics.onEvent("dd010034", AppConfig.bookId, "", "page_index:" + currentPage);
            showEvaluation(true);
        } else if (id == R.id.rl_menu_setting || id == R.id.rl_menu_setting_math) {
            showBottomBar(true);
            Analytics.onEvent("dd010031", AppConfig.bookId, "", "page_index:" + currentPage);
            // Both setting icons are disabled while the popup is opened. This method does not
            // re-enable them.
            if (settingIcon.isEnabled()) {
                settingIcon.setEnabled(false);
            }
            if (settingIconMath.isEnabled()) {
                settingIconMath.setEnabled(false);
            }
            showSettingPopup();
        } else if (id == R.id.ll_repeat_out || id == R.id.iv_read_end || id == R.id.ll_repeat_out_) {
            // The three exit controls (both repeat-out layouts and the read-end icon) all reset
            // reading and return to idle through onStopped.
            showBottomBar(true);
            resetReading();
            onStopped();
        } else if (id == R.id.iv_read_practice) {
            Analytics.onEvent("dd010051", AppConfig.bookId);
            openPractice(false);
        } else if (id == R.id.iv_player_state) {
            AudioPlayer player = this.player;
            // The current playing state is passed as the pause flag: a playing player is paused,
            // and anything else is resumed.
            onPlayStateChanged(player != null && player.isPlaying());
        } else if (id == R.id.rl_menu_video) {
            showBottomBar(true);
            showKnowledgeVideo();
        } else if (id == R.id.tv_error) {
            loadCatalogData();
        }
    }

    /**
     * Switches the reader page mode for the new orientation (1 for portrait, 4 for landscape) and
     * updates the orientation field. It then closes the catalog panel, the guide and any settings
     * popup, since their layout depends on orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info("PRViewActivity", "onConfigurationChanged");

        int currentPosition = visiblePage;
        int oldPage = currentPage;
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ReaderManager.getInstance().getReader().setPageMode(1);

            orientation = PORTRAIT;
            int position = visiblePage;

            // When the reader reports the right-hand page of a landscape spread as visible
            // (visiblePage equals currentPage plus 1), the page change is forwarded so that the
            // current page and the thumbnail selection follow it.
            if (position == currentPage + 1) {
                onPageChanged(position);
            }
        } else {
            ReaderManager.getInstance().getReader().setPageMode(4);
            orientation = LANDSCAPE;
        }

        // updateOrientationViews reads the orientation field, so it must run after the field is
        // assigned above.
        updateOrientationViews();
        hideCatalogPanel();
        hideGuide();

        // The popup exists only after the first settings tap. dismiss is called only when it
        // exists.
        if (popupMenu == null) {
            return;
        }

        popupMenu.dismiss();
    }

    /**
     * Sets up the window and the layout, then reads the book and purchase extras and copies the
     * book's page and subject settings into AppConfig and the base fields. Views are built next,
     * then catalog, sentence, video and practice data are requested, and finally the guide runs if
     * needed. The reading timer starts last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("PRViewActivity", "onCreate");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        initWindow();
        setContentView(R.layout.activity_click_read_land);

        mainLayout = findViewById(R.id.rd_main_id);
        // Adapts the root layout to the screen through ScreenUtils before any child views are
        // looked up.
        ScreenUtils.adapt(this, mainLayout);

        Intent intent = getIntent();
        BookList.TextbooksBean book = (BookList.TextbooksBean) intent.getSerializableExtra("book");
        // A missing book or an empty book id shows a failure toast and calls finish.
        if (book == null || StringUtils.isEmpty(book.book_id)) {
            ToastUtils.createWithDuration(this, "打开书籍失败", Toast.LENGTH_SHORT).show();
            finish();
        }

        this.book = book;
        AppConfig.bookId = book.book_id;
        boolean isPay = intent.getBooleanExtra(EXTRA_IS_BUY, false);
        // With fullFeature on, the purchase flag from the intent is used directly. Otherwise both
        // the intent flag and PRSDKManager.hasBuy must be true.
        AppConfig.hasBuy = AppConfig.fullFeature ? isPay : isPay && PRSDKManager.getInstance().hasBuy(book.book_id);
        AppConfig.exPages = book.ex_pages;
        AppConfig.titlePages = book.titlePages;
        AppConfig.modifyTime = book.modify_time;
        AppConfig.subjectId = book.subject_id;
        // The start page defaults to 0 when the extra is missing. onConfigurationChanged and the
        // page lookups use it as currentPage.
        currentPage = intent.getIntExtra(EXTRA_START_PAGE, 0);
        bookTitle = book.getBook_name() + book.getGrade() + book.getTerm();
        titlePages = book.titlePages;
        titlePrefix = book.titlePrefix;
        titleOffset = book.titleOffset;

        // Practice needs the book's practice flag plus either fullFeature or practiceOpen.
        // initViews can still turn it off by subject.
        practiceEnabled = book.is_practise && (AppConfig.fullFeature || AppConfig.practiceOpen);

        isMathBook = BookUtils.isMathBook(book);
        evaluateGroups = new ArrayList<>();

        // initBookData gets the book's modify time, and it runs before initViews, which calls
        // createReadView and resetReading.
        initBookData(this.book.getModify_time());
        initViews();
        loadCatalogData();
        loadSentences(false);
        // Clears the shared video list left from a previous book, so showKnowledgeVideo does not
        // use another book's videos and the math request below refills it.
        AppConfig.mathVideos.clear();
        // Only math books preload video and practice data, with intent false.
        if (isMathBook) {
            requestVideoData(false);
            requestMathData(false);
        }

        // Not forced, so the guide appears only on the first open after a version change.
        showGuide(false);

        startTime = System.currentTimeMillis();

    }

    /**
     * Calls releaseResources before the base onDestroy. If onPause already ran it while finishing,
     * the destroyed flag makes this call a no-op.
     */
    @Override
    public void onDestroy() {
        Logger.info("PRViewActivity", "onDestroy()");
        releaseResources();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the catalog panel, then an open settings popup, and consumes the key
        // in either case. Only when neither is open does the default handling (finishing the
        // activity) run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hideCatalogPanel()) {
                return true;
            }

            if (popupMenu != null && popupMenu.isShowing()) {
                popupMenu.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When the activity is finishing, resources are released here already, so the CloseInfo is
     * posted before onDestroy runs.
     */
    @Override
    protected void onPause() {

        super.onPause();
        Logger.info("PRViewActivity", "onPause");
        if (isFinishing()) {
            Logger.info("PRViewActivity", "___onPause()___isFinishing()=true");
            releaseResources();
        }
    }

    /**
     * Only logs after the base onResume; playback is not restarted here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.info("PRViewActivity", "onResume");
    }
}
