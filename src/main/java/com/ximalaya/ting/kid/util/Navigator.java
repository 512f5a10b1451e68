/*
 * Static routing helpers for opening screens. Most methods build an Intent whose component is a
 * fragment class, fill it with extras under string keys the target reads, set back-stack flags,
 * and hand it to startFragment on a BaseActivity, BaseFragment or FragmentHandler. Real activities
 * (login, payment, pay dialog, external browser) go through startActivity instead. The only shared
 * state is the application context captured at class load. Optional source tracking is merged into
 * many Intents by putFromExtras. Legal and privacy pages follow one order: an external viewer when
 * the device requires it, then a browser chooser while privacy consent is not granted, then the
 * in-app web page.
 */
package com.ximalaya.ting.kid.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.talreto.common.android.lib.util.LogUtil;
import com.jaltalor.platform.http.bean.xmlyres.album.LimitFreeAlbumResult;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.URLUtil;
import com.ximalaya.ting.android.baselibrary.AppConstants;
import com.ximalaya.ting.kid.LoginActivity;
import com.ximalaya.ting.kid.LoginDialogActivity;
import com.ximalaya.ting.kid.PayDialogActivity;
import com.ximalaya.ting.kid.PaymentActivity;
import com.ximalaya.ting.kid.ScreenUtils;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.DeviceUtils;
import com.ximalaya.ting.kid.container.accompany.CocosAccompanyFragment;
import com.ximalaya.ting.kid.container.accompany.FirstMeetVideoFragment;
import com.ximalaya.ting.kid.data.web.internal.WebUrlProvider;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.UserId;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.domain.model.column.Column;
import com.ximalaya.ting.kid.domain.model.course.Quiz;
import com.ximalaya.ting.kid.domain.model.example.ExampleSubject;
import com.ximalaya.ting.kid.domain.model.example.ExampleUnitItem;
import com.ximalaya.ting.kid.domain.model.search.SearchTrack;
import com.ximalaya.ting.kid.domain.model.share.RecordShareInfo;
import com.ximalaya.ting.kid.domain.model.track.SubscribeTrack;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.domain.model.track.TrackIndex;
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;
import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.fragment.BloomFragment;
import com.ximalaya.ting.kid.fragment.CustomerCareFragment;
import com.ximalaya.ting.kid.fragment.MainFragment;
import com.ximalaya.ting.kid.fragment.PrivacyFragment;
import com.ximalaya.ting.kid.fragment.ReadingColumnFragment;
import com.ximalaya.ting.kid.fragment.RecordFinishFragment;
import com.ximalaya.ting.kid.fragment.RecordFinishLandFragment;
import com.ximalaya.ting.kid.fragment.download.DownloadingChildFragment;
import com.ximalaya.ting.kid.fragment.TrackPlayerFragment;
import com.ximalaya.ting.kid.fragment.VipLimitlessFragment;
import com.ximalaya.ting.kid.fragment.VipPurchaseFragment;
import com.ximalaya.ting.kid.fragment.WebPageFragment;
import com.ximalaya.ting.kid.fragment.account.scanqrcode.QRCodeView;
import com.ximalaya.ting.kid.fragment.album.AlbumContainerFragment;
import com.ximalaya.ting.kid.fragment.album.CourseUnitDetailFragment;
import com.ximalaya.ting.kid.fragment.childinfo.InputChildInfoFragment;
import com.ximalaya.ting.kid.fragment.column.SubscriptionPresenter;
import com.ximalaya.ting.kid.fragment.column.ListPresenter;
import com.ximalaya.ting.kid.fragment.course.MyCourseFragment;
import com.ximalaya.ting.kid.fragment.course.QuizAnswerFragment;
import com.ximalaya.ting.kid.fragment.course.QuizFragment;
import com.ximalaya.ting.kid.fragment.exampleclass.ExampleDetailFragment;
import com.ximalaya.ting.kid.fragment.exampleclass.ExamplePhotoFragment;
import com.ximalaya.ting.kid.fragment.exampleclass.ExampleQuestionFragment;
import com.ximalaya.ting.kid.fragment.exampleclass.ExampleRecordFragment;
import com.ximalaya.ting.kid.fragment.exampleclass.ExampleUnitFragment;
import com.ximalaya.ting.kid.fragment.exampleclass.ExampleVideoPlayerFragment;
import com.ximalaya.ting.kid.fragment.growth.GrowthTypeFragment;
import com.ximalaya.ting.kid.fragment.picbookcollect.PicBookCollectFragment;
import com.ximalaya.ting.kid.fragment.record.AlbumReadRankFragment;
import com.ximalaya.ting.kid.fragment.record.AlbumRecordDetailFragment;
import com.ximalaya.ting.kid.fragment.record.ReadPreviewFragment;
import com.ximalaya.ting.kid.fragment.record.ReadRecordFragment;
import com.ximalaya.ting.kid.fragment.record.ReadZoneFragment;
import com.ximalaya.ting.kid.fragment.record.RecordAlbumEditFragment;
import com.ximalaya.ting.kid.fragment.record.RecordPlayerContainerFragment;
import com.ximalaya.ting.kid.fragment.record.RecordReadRankFragment;
import com.ximalaya.ting.kid.fragment.record.RecordUploadFragment;
import com.ximalaya.ting.kid.fragment.sso.SsoAuthQrFragment;
import com.ximalaya.ting.kid.fragment.subject.RecommendListFragment;
import com.ximalaya.ting.kid.fragment.subject.SubjectAlbumFragment;
import com.ximalaya.ting.kid.fragment.subject.SubjectCategoryFragment;
import com.ximalaya.ting.kid.fragment.subject.TextbookCategoryFragment;
import com.ximalaya.ting.kid.fragment.subject.picbook.PicBookCategoryListFragment;
import com.ximalaya.ting.kid.fragment.subject.picbook.PicBookCategoryTabFragment;
import com.ximalaya.ting.kid.fragment.voicesearch.VoiceSearchFragment;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.fragmentui.FragmentHandler;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.network.SourceInfo;
import com.ximalaya.ting.kid.playing.PlayingRequest;
import com.ximalaya.ting.kid.playing.PlayingRequestDispatcher;
import com.ximalaya.ting.kid.service.PrivacyService;
import com.ximalaya.ting.kid.service.config.FallbackValues;
import com.ximalaya.ting.kid.system.test.TestModeConfig;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.miroria.pad.tingkid.R;

import java.io.Serializable;

/**
 * Every member is static, so callers use these helpers without an instance. Argument checks are
 * minimal: most methods pass their parameters straight into extras, and the target fragment must
 * cope with missing or default values.
 */
public class Navigator {

    /**
     * Captured once, when the class is first loaded, so TingApplication must have its app context
     * ready before any Navigator call. It is used as the Intent context for most fragment routes.
     * It is also the context for openLoginWithPhone and openPayment, which therefore add
     * FLAG_ACTIVITY_NEW_TASK, as Android requires when starting an activity from a non-Activity
     * context.
     */
    private static Application app = TingApplication.getAppContext();

    /**
     * Tabs that openMainTab can select. openMainTab picks its extra key by comparing the constant
     * itself, not its code.
     */
    public enum MainTab {

        Listen(0), Course(1), Me(2), Ort(11), BLOOM(12);

        /**
         * Codes are not consecutive (0, 1, 2, then 11, 12), so they cannot be derived from
         * ordinal().
         */
        public final int code;

        MainTab(int code) {
            this.code = code;
        }
    }

    public static void openVoiceSearch(BaseFragment fragment) {
        fragment.startFragment(new Intent(app, VoiceSearchFragment.class));
    }

    /**
     * Finds the top activity through ActivityStack. It returns silently when that is not a
     * BaseActivity, which includes the case of no activity, because instanceof is false for null.
     * The URL from the account service is opened unchanged; openPunchWebPage appends an extra
     * parameter first.
     */
    public static void openCoursePunchWebPage(long courseId) {
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        if (!(topActivity instanceof BaseActivity)) return;
        String punchUrl = TingApplication.getInstance()
                .getServiceManager().getAccountService().getCoursePunchWebPageUrl(courseId);
        BaseActivity activity = (BaseActivity) topActivity;
        openWebUrl(activity, punchUrl);
    }

    public static void openCourseHome(BaseActivity activity) {
        Intent intent = new Intent(activity, MyCourseFragment.class);
        activity.startFragment(intent);
    }

    /**
     * Package-private. Within this class only openByType calls it, for type 4. It shares
     * AlbumContainerFragment with the plain album routes, and the is_course_album extra is what
     * tells the two cases apart.
     */
    static void openCourseAlbum(BaseFragment fragment, long albumId) {
        Intent intent = new Intent(app, AlbumContainerFragment.class);
        intent.putExtra("albumId", albumId);
        intent.putExtra("is_course_album", true);
        fragment.startFragment(intent);
    }

    public static void openCourseUnitDetail(BaseFragment fragment, long albumId, long courseId,
                                            long unitId, long recordId) {
        // Passes null for the limit-free album, so the arg.limit_album key is left out entirely.
        openCourseUnitDetailWithAlbum(fragment, albumId, courseId, unitId, recordId, null);
    }

    /**
     * All four ids go in as longs. The limit-free album is optional, and its key is present only
     * when non-null, so the target must treat a missing key as no such album. CLEAR_TOP pops
     * screens above an existing instance instead of stacking a second copy.
     */
    public static void openCourseUnitDetailWithAlbum(BaseFragment fragment, long albumId,
                                                     long courseId, long unitId, long recordId,
                                                     LimitFreeAlbumResult.LimitFreeAlbum limitFreeAlbum) {
        Intent intent = new Intent(app, CourseUnitDetailFragment.class);
        intent.putExtra("unitId", unitId);
        intent.putExtra("albumId", albumId);
        intent.putExtra("recordId", recordId);
        intent.putExtra("courseId", courseId);
        if (limitFreeAlbum != null) intent.putExtra("arg.limit_album", limitFreeAlbum);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fragment.startFragment(intent);
    }

    /**
     * Entry code 4 is also used by openTrackPlayerEntry and openTrackPlayerWithRecord; the three
     * differ only in which extra comes with it.
     */
    public static void openScenePlayer(BaseActivity activity, ConcreteTrack track) {
        Intent intent = new Intent(app, TrackPlayerFragment.class);
        intent.putExtra("arg.entry", 4);
        // The cast selects the Serializable overload of putExtra, so the receiver must read this
        // value back as a Serializable extra, not a Parcelable one.
        intent.putExtra("arg.scene_player_track", (Serializable) track);
        activity.startFragment(intent);
    }

    /**
     * Starts a real activity through context.startActivity. No NEW_TASK flag is added, so the
     * context should be an Activity. The PayType is sent as its ordinal, so reordering that enum's
     * constants changes what the dialog receives. Note the key names: courseId is stored as
     * contentId and contentType as albumType. h5ExtsConfig may be null, as openPayDialogForAlbum
     * passes.
     */
    public static void openPayDialog(Context context, QRCodeView.PayType type, String courseId,
                                     int contentType, PayDialogActivity.PayInfo payInfo, String[] h5ExtsConfig) {
        Intent intent = new Intent(context, PayDialogActivity.class);
        intent.putExtra("pageOptIndex", type.ordinal());
        intent.putExtra("contentId", courseId);
        intent.putExtra("albumType", contentType);
        intent.putExtra("PayInfo", payInfo);
        intent.putExtra("H5Exts", h5ExtsConfig);
        context.startActivity(intent);
    }

    /**
     * Entry code 1 carries both the track and its album detail, so the player gets the album
     * without looking it up by id.
     */
    public static void openTrackWithAlbum(BaseFragment fragment, Track track, AlbumDetail albumDetail) {
        Intent intent = new Intent(app, TrackPlayerFragment.class);
        intent.putExtra("arg.entry", 1);
        intent.putExtra("arg.track", track);
        intent.putExtra("arg.album_detail", albumDetail);
        fragment.startFragment(intent);
    }

    /**
     * The two purchase booleans go in as separate extras. CLEAR_TOP reuses an album screen already
     * in the stack.
     */
    public static void openAlbumWithBuy(BaseActivity activity, long albumId, boolean buyRes, boolean buyVip) {
        Intent intent = new Intent(activity, AlbumContainerFragment.class);
        intent.putExtra("albumId", albumId);
        intent.putExtra("ARG_BUY_VIP", buyVip);
        intent.putExtra("ARG_BUY_RES", buyRes);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startFragment(intent);
    }

    public static void openAlbumTrackPlayer(BaseFragment fragment, long albumId) {
        // Delegates with a null track, so only the album id and entry code 6 are sent.
        openAlbumTrackPlayerWithTrack(fragment, albumId, null);
    }

    /**
     * The track extra is added only when non-null; the player otherwise has just the album id to
     * start from.
     */
    public static void openAlbumTrackPlayerWithTrack(BaseFragment fragment, long albumId, Track track) {
        Intent intent = new Intent(app, TrackPlayerFragment.class);
        intent.putExtra("arg.entry", 6);
        intent.putExtra("arg.album_id", albumId);
        if (track != null) intent.putExtra("arg.track", track);
        fragment.startFragment(intent);
    }

    /**
     * Entry code 8, with the search result object as the only payload.
     */
    public static void openSearchTrack(BaseFragment fragment, SearchTrack searchTrack) {
        Intent intent = new Intent(app, TrackPlayerFragment.class);
        intent.putExtra("arg.entry", 8);
        intent.putExtra("arg.search_track", searchTrack);
        fragment.startFragment(intent);
    }

    /**
     * Entry code 7 with a FollowTrack. CLEAR_TOP brings an existing player to the front instead of
     * stacking a new one.
     */
    public static void openUgcTrack(BaseActivity activity, FollowTrack followTrack) {
        Intent intent = new Intent(app, TrackPlayerFragment.class);
        intent.putExtra("arg.entry", 7);
        intent.putExtra("arg.ugc_track", followTrack);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startFragment(intent);
    }

    /**
     * Entry code 4 with no payload at all; compare openScenePlayer and openTrackPlayerWithRecord,
     * which send the same code plus one extra.
     */
    public static void openTrackPlayerEntry(BaseActivity activity) {
        Intent intent = new Intent(app, TrackPlayerFragment.class);
        intent.putExtra("arg.entry", 4);
        activity.startFragment(intent);
    }

    public static void openTrackPlayerWithRecord(BaseActivity activity, PlayRecord record) {
        Intent intent = new Intent(app, TrackPlayerFragment.class);
        intent.putExtra("arg.entry", 4);
        intent.putExtra("arg.play_record", record);
        activity.startFragment(intent);
    }

    /**
     * setFlags replaces any flags already on the Intent, leaving only SINGLE_TOP. The started
     * fragment is returned so the caller can keep a handle to it.
     */
    public static Fragment openTrackPlayerByIndex(BaseActivity activity, TrackIndex trackIndex) {
        Intent intent = new Intent(activity, TrackPlayerFragment.class);
        intent.putExtra("arg.entry", 10);
        intent.putExtra("arg.track_index", trackIndex);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return activity.startFragment(intent);
    }

    /**
     * The customer-care web page (contact service).
     */
    public static Fragment openLaunchPage(BaseActivity activity) {
        return activity.startFragment(new Intent(activity, CustomerCareFragment.class));
    }

    /**
     * Starts InputChildInfoFragment with no extras.
     */
    public static void openFeedbackPage(BaseActivity activity) {
        activity.startFragment(new Intent(activity, InputChildInfoFragment.class));
    }

    /**
     * Starts DownloadingChildFragment with no extras and returns it.
     */
    public static Fragment openStandalonePage(BaseActivity activity) {
        return activity.startFragment(new Intent(activity, DownloadingChildFragment.class));
    }

    public static void openExampleAlbum(BaseFragment fragment, long albumId) {
        Intent intent = new Intent(app, ExampleDetailFragment.class);
        intent.putExtra("albumId", albumId);
        fragment.startFragment(intent);
    }

    /**
     * Same target and album key as openExampleAlbum, plus the example_show_purchase_info flag.
     * CLEAR_TOP reuses an existing detail screen.
     */
    public static void openExampleAlbumPurchase(BaseFragment fragment, long albumId) {
        Intent intent = new Intent(app, ExampleDetailFragment.class);
        intent.putExtra("albumId", albumId);
        intent.putExtra("example_show_purchase_info", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fragment.startFragment(intent);
    }

    /**
     * SINGLE_TOP keeps a second copy from being stacked when this photo screen is already on top.
     */
    public static void openExampleUnit(BaseFragment fragment, ExampleUnitItem item) {
        Intent intent = new Intent(app, ExamplePhotoFragment.class);
        intent.putExtra("extra_example_unit_item", item);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        fragment.startFragment(intent);
    }

    /**
     * Uses the activity, not the application, as the Intent context. CLEAR_TOP pops back to an
     * existing unit screen.
     */
    public static void openExampleResult(BaseActivity activity, ExampleSubject exampleSubject) {
        Intent intent = new Intent(activity, ExampleUnitFragment.class);
        intent.putExtra("arg.example_subject", exampleSubject);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startFragment(intent);
    }

    /**
     * Builds a ResId from the fixed first argument 5, the section id and the course id. The
     * Parcelable cast picks the Parcelable overload of putExtra.
     */
    public static void openExampleRead(BaseActivity activity, String title, long courseId, long id, ExampleSubject subject) {
        Intent intent = new Intent(app, ExampleRecordFragment.class);
        intent.putExtra("example_read_resId", (Parcelable) new ResId(5, id, courseId));
        intent.putExtra("example_read_subject", subject);
        intent.putExtra("example_section_title", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startFragment(intent);
    }

    /**
     * Extras are collected in a Bundle and copied in with putExtras. The result is the same as
     * direct putExtra calls, under the keys example_question_resId and example_subject.
     */
    public static void openExampleSubject(BaseActivity activity, long courseId, long id, ExampleSubject subject) {
        Intent intent = new Intent(app, ExampleQuestionFragment.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("example_question_resId", new ResId(5, id, courseId));
        bundle.putParcelable("example_subject", subject);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startFragment(intent);
    }

    /**
     * Uses the same two Bundle keys as openExampleSubject but targets ExampleVideoPlayerFragment.
     * It builds the ResId with 0 instead of 5 and adds the integer resource type under its own
     * key.
     */
    public static void openExampleQuestion(BaseActivity activity, long courseId, long exampleId, int exampleType, ExampleSubject subject) {
        Intent intent = new Intent(app, ExampleVideoPlayerFragment.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("example_question_resId", new ResId(0, exampleId, courseId));
        bundle.putInt("example_question_resType", exampleType);
        bundle.putParcelable("example_subject", subject);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startFragment(intent);
    }

    /**
     * setFlags leaves only SINGLE_TOP. putFromExtras runs afterwards, so source data is merged in
     * without touching the channel keys.
     */
    public static Fragment openChannel(BaseActivity activity, String channelId, String title, SourceInfo sourceInfo) {
        Intent intent = new Intent(app, VipLimitlessFragment.class);
        intent.putExtra("arg_channel_id", channelId);
        intent.putExtra("arg_channel_title", title);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        putFromExtras(intent, sourceInfo);
        return activity.startFragment(intent);
    }

    /**
     * Passes an empty title and a null SourceInfo, so putFromExtras adds nothing.
     */
    public static void openChannel(BaseActivity activity, String channelId) {
        openChannel(activity, channelId, "", null);
    }

    /**
     * Sends no title and no source info, so only arg.uri reaches the web page.
     */
    public static Fragment openWebUrl(BaseActivity activity, String uri) {
        return openWebPageWithTitle(activity, uri, null, null);
    }

    /**
     * The Unicom free-flow page, a web page whose address comes from the server config.
     */
    public static Fragment openFreeFlowPage(BaseActivity activity) {
        return openWebUrl(activity, FallbackValues.getStringValue("unicomFreeFlowUrl"));
    }

    /**
     * The data-usage dialogs' free-flow button leads to the same free-flow page.
     */
    public static Fragment openDataUsageTips(BaseActivity activity) {
        return openFreeFlowPage(activity);
    }

    /**
     * Delegates to openFreeFlowPage, exactly as openDataUsageTips does.
     */
    public static Fragment navigateToFreeFlow(BaseActivity activity) {
        return openFreeFlowPage(activity);
    }

    /**
     * Starts GrowthTypeFragment with an integer page id and a title.
     */
    public static void openPageById(BaseFragment fragment, int pageId, String title) {
        Intent intent = new Intent(app, GrowthTypeFragment.class);
        intent.putExtra("arg.pageId", pageId);
        intent.putExtra("arg.pageTitle", title);
        fragment.startFragment(intent);
    }

    /**
     * Writes arg.fromId itself and then calls putFromExtras, which writes the same key when the
     * source id is positive. So the source wins: with fromId 3 and a source id of 7 the extra is
     * 7; with a source id of 0 or a null source it stays 3. CLEAR_TOP reuses an existing purchase
     * screen.
     */
    public static Fragment openVipPurchase(FragmentHandler handler, long fromId, SourceInfo sourceInfo) {
        Intent intent = new Intent(app, VipPurchaseFragment.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("arg.fromId", fromId);
        putFromExtras(intent, sourceInfo);
        return handler.startFragment(intent);
    }

    public static void openVipPurchaseFrom(FragmentHandler handler, long from) {
        // Passes a null source, so the given value is the final arg.fromId.
        openVipPurchase(handler, from, null);
    }

    public static void openVipPurchaseDefault(FragmentHandler handler) {
        // Uses -1 as the from id when the caller has none.
        openVipPurchase(handler, -1L, null);
    }

    /**
     * Used by most web routes in this class. The title key is written only for non-null, non-empty
     * titles, so null and "" behave the same. Unlike many fragment routes here, it uses the
     * activity as the Intent context.
     */
    public static Fragment openWebPageWithTitle(BaseActivity activity, String uri, String title, SourceInfo sourceInfo) {
        Intent intent = new Intent(activity, WebPageFragment.class);
        intent.putExtra("arg.uri", uri);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("arg.title", title);
        }
        putFromExtras(intent, sourceInfo);
        return activity.startFragment(intent);
    }

    /**
     * arg.is_tabbed is always false on this route.
     */
    public static Fragment openColumn(BaseActivity activity, Column column, SourceInfo sourceInfo) {
        Intent intent = new Intent(app, SubscriptionPresenter.class);
        intent.putExtra("arg.column", column);
        intent.putExtra("arg.is_tabbed", false);
        putFromExtras(intent, sourceInfo);
        return activity.startFragment(intent);
    }

    /**
     * The long selection type and selection id go under arg.type and arg.selection, with the title
     * under arg.name.
     */
    public static Fragment openSelectionPage(BaseActivity activity, long selectionType, String title, long selectionId, SourceInfo sourceInfo) {
        Intent intent = new Intent(app, ListPresenter.class);
        intent.putExtra("arg.type", selectionType);
        intent.putExtra("arg.name", title);
        intent.putExtra("arg.selection", selectionId);
        putFromExtras(intent, sourceInfo);
        return activity.startFragment(intent);
    }

    /**
     * The orientation is checked at call time: landscape gets the category list fragment and
     * portrait the tabbed one. Both receive the same subjectId extra.
     */
    public static Fragment openSubject(BaseActivity activity, String id, SourceInfo sourceInfo) {
        final Class<? extends BaseFragment> clazz;

        if (activity.isLandscape()) {
            clazz = PicBookCategoryListFragment.class;
        } else {
            clazz = PicBookCategoryTabFragment.class;
        }

        Intent intent = new Intent(app, clazz);
        intent.putExtra("subjectId", id);
        putFromExtras(intent, sourceInfo);
        return activity.startFragment(intent);
    }

    /**
     * setFlags leaves only SINGLE_TOP before the source extras are merged in.
     */
    public static Fragment openCategory(BaseActivity activity, String categoryId, SourceInfo sourceInfo) {
        Intent intent = new Intent(app, TextbookCategoryFragment.class);
        intent.putExtra("categoryId", categoryId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        putFromExtras(intent, sourceInfo);
        return activity.startFragment(intent);
    }

    /**
     * SubjectAlbumFragment receives the same two keys, subjectId and subjectTitle, that
     * openSubjectDetail gives SubjectCategoryFragment.
     */
    public static Fragment openSubjectList(BaseActivity activity, String subjectId, String subjectTitle, SourceInfo sourceInfo) {
        Intent intent = new Intent(app, SubjectAlbumFragment.class);
        intent.putExtra("subjectId", subjectId);
        intent.putExtra("subjectTitle", subjectTitle);
        putFromExtras(intent, sourceInfo);
        return activity.startFragment(intent);
    }

    public static Fragment openSubjectDetail(BaseActivity activity, String subjectId, String title, SourceInfo sourceInfo) {
        Intent intent = new Intent(app, SubjectCategoryFragment.class);
        intent.putExtra("subjectId", subjectId);
        intent.putExtra("subjectTitle", title);
        putFromExtras(intent, sourceInfo);
        return activity.startFragment(intent);
    }

    /**
     * Merges optional source data into an Intent. A null Intent or a null SourceInfo makes it a
     * no-op. Each field is written only when it is meaningful: an id greater than 0, a non-null
     * source, or a non-zero type. For example, an id of 0 with type 0 adds only arg.fromPage.
     * Writing arg.fromId replaces any value already present, which openVipPurchase relies on.
     */
    public static void putFromExtras(Intent intent, SourceInfo sourceInfo) {
        if (intent == null || sourceInfo == null) {
            return;
        }
        if (sourceInfo.getId() > 0L) {
            intent.putExtra("arg.fromId", sourceInfo.getId());
        }
        if (sourceInfo.getSource() != null) {
            intent.putExtra("arg.fromPage", sourceInfo.getSource());
        }
        if (sourceInfo.getType() != 0) {
            // The source type is stored under the key downwardEnterAnimResId, not under any
            // arg.from key.
            intent.putExtra("downwardEnterAnimResId", sourceInfo.getType());
        }
    }

    /**
     * Launches a mini program through the WeChat open SDK. A null user name becomes "". The path
     * is optional. When there is a path, a logged-in account, and a user name found in the server
     * list checked by needsUidAppend, the account id is appended to the path as a uid query
     * parameter through UriUtils. Neither success nor failure is returned to the caller.
     */
    public static void openWechatMiniProgram(String userName, String path) {
        if (TextUtils.isEmpty(userName)) {
            userName = "";
        }
        // A new API handle is created on every call, using the application context and the fixed
        // WeChat app id.
        IWXAPI api = WXAPIFactory.createWXAPI(TingApplication.getAppContext(), AppConstants.WX_APP_ID);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        // 2: preview build, 0: release build
        req.miniprogramType = isSystemTestEnabled() ? 2 : 0;
        req.userName = userName;
        // With a null or empty path, req.path is left unset and the mini program opens at its
        // default page.
        if (!TextUtils.isEmpty(path)) {
            req.path = path;
            Account account = TingApplication.getInstance().getServiceManager().getAccountService().getCurrentAccount();
            if (account != null && needsUidAppend(userName)) {
                req.path = UriUtils.INSTANCE.appendQueryParam(path, "uid", String.valueOf(account.getId()));
            } else {
                req.path = path;
            }
        }
        // The sendReq result and whether WeChat is installed are only logged, not returned, so a
        // failed launch is invisible to callers.
        boolean result = api.sendReq(req);
        LogUtil.INSTANCE.debug("Navigator", "-----toWechatApp ret: " + result + " userName: " + req.userName + " path: " + req.path
                + " wxInstall: " + api.isWXAppInstalled());
    }

    /**
     * Only debug builds consult the test-mode switch. Release builds always return false, so they
     * always request the release mini program type.
     */
    private static boolean isSystemTestEnabled() {
        if (TingApplication.getInstance().isDebugBuild()) {
            return TestModeConfig.getInstance().isMiniProgramPreviewDebugOn();
        }
        return false;
    }

    /**
     * A plain substring check against one config string, not a match against a parsed list. For
     * example, a config value of "abcd" matches the user name "bc".
     */
    public static boolean needsUidAppend(String userName) {
        return FallbackValues.getStringValue("miniProgremsAppendUid").contains(userName);
    }

    /**
     * The second id is stored under arg.recordId, and the boolean under the key spelled
     * arg.formAlbumRecord. openReadPreview uses the same three keys.
     */
    public static void openRecordReadRank(BaseFragment fragment, long id, long sectionId, boolean flag) {
        Intent intent = new Intent(app, RecordReadRankFragment.class);
        intent.putExtra("arg.albumId", id);
        intent.putExtra("arg.recordId", sectionId);
        intent.putExtra("arg.formAlbumRecord", flag);
        fragment.startFragment(intent);
    }

    // 推荐列表
    public static void openRecommendList(BaseActivity activity) {
        Intent intent = new Intent(activity, RecommendListFragment.class);
        activity.startFragment(intent);
    }

    public static void shareRecord(BaseFragment fragment, RecordShareInfo info, boolean flag) {
    }

    public static void openReadingColumn(BaseFragment fragment) {
        Intent intent = new Intent(app, ReadingColumnFragment.class);
        fragment.startFragment(intent);
    }

    /**
     * Routes through openAlbumPlain with flag false.
     */
    public static void openAlbumDefault(FragmentHandler handler, long id) {
        openAlbumPlain(handler, id, false);
    }

    /**
     * Delegates with defaultFrom -1, which in openByType means no from value was given.
     */
    public static void openAlbumByType(BaseFragment fragment, int type, long albumId) {
        openAlbumByTypeWithFlag(fragment, type, albumId, false);
    }

    /**
     * Starts AlbumContainerFragment with only the album id and no launch flags.
     */
    public static void openAlbumPlain(FragmentHandler handler, long id, boolean flag) {
        Intent intent = new Intent(app, AlbumContainerFragment.class);
        intent.putExtra("albumId", id);
        handler.startFragment(intent);
    }

    /**
     * Adds the integer from value under arg.from. SINGLE_TOP avoids stacking a second album screen
     * on top of an identical one.
     */
    public static void openAlbumFrom(FragmentHandler f, long id, int from) {
        Intent intent = new Intent(app, AlbumContainerFragment.class);
        intent.putExtra("albumId", id);
        intent.putExtra("arg.from", from);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        f.startFragment(intent);
    }

    /**
     * The same albumId key is used in both branches. Only the target differs: the example detail
     * screen or the normal album container. The limit-free id is a String, unlike the long album
     * id.
     */
    public static void openLimitFreeAlbum(BaseFragment fragment, long albumId, String limitFreeAlbumId, boolean isExample) {
        Intent intent;
        if (isExample) {
            intent = new Intent(app, ExampleDetailFragment.class);
            intent.putExtra("albumId", albumId);
        } else {
            intent = new Intent(app, AlbumContainerFragment.class);
            intent.putExtra("albumId", albumId);
        }
        intent.putExtra("arg.limit_free_album_id", limitFreeAlbumId);
        fragment.startFragment(intent);
    }

    /**
     * Chooses an album screen by content type, testing in this order: 3 opens the example album; 5
     * checks login first and calls openLogin when logged out; 4 opens the course album. Because 4
     * is caught earlier, the valid branch only ever handles 0, 1 and 2. Any other type shows an
     * upgrade-required toast.
     */
    public static void openByType(BaseFragment fragment, int type, long albumId, int defaultFrom, boolean flag) {
        boolean valid = type == 0
                || type == 1
                || type == 2
                || type == 4;
        if (type == 3) {
            openExampleAlbum(fragment, albumId);
        } else if (type == 5) {
            if (TingApplication.getInstance().getServiceManager().getAccountService().hasLogin()) {
                openFavoriteTrackPlaceholder(fragment, albumId);
            } else {
                openLogin();
            }
        } else if (type == 4) {
            openCourseAlbum(fragment, albumId);
        } else if (valid) {
            // Inside the valid branch a from value takes priority over the flag. For example, type
            // 1 with defaultFrom -1 and flag false ends in openAlbumDefault, while defaultFrom 2
            // ends in openAlbumFrom whatever the flag is.
            if (defaultFrom != -1) {
                openAlbumFrom(fragment, albumId, defaultFrom);
            } else if (flag) {
                openAlbumPlain(fragment, albumId, flag);
            } else {
                openAlbumDefault(fragment, albumId);
            }
        } else {
            fragment.showToast2("您当前版本过低，请升级后继续使用");
        }
    }

    public static void openAlbumByTypeWithFlag(BaseFragment fragment, int type, long albumId, boolean flag) {
        // Passes -1 for defaultFrom, so the from branch of openByType is never taken from here.
        openByType(fragment, type, albumId, -1, flag);
    }

    public static void openFavoriteTrackPlaceholder(BaseFragment fragment, long albumId) {
    }

    /**
     * Entry code 9 with the subscribed track as payload.
     */
    public static void openFavoriteTrack(BaseFragment fragment, SubscribeTrack subscribeTrack) {
        Intent intent = new Intent(app, TrackPlayerFragment.class);
        intent.putExtra("arg.entry", 9);
        intent.putExtra("arg.favorite_track", subscribeTrack);
        fragment.startFragment(intent);
    }

    public static void openPlaceholder(BaseFragment fragment, String uri, String title) {
    }

    public static Fragment openReadZone(BaseActivity activity) {
        Intent intent = new Intent(app, ReadZoneFragment.class);
        return activity.startFragment(intent);
    }

    /**
     * Starts SsoAuthQrFragment with the URL under key_url.
     */
    public static void openUrlPage(BaseFragment fragment, String url) {
        Intent intent = new Intent(app, SsoAuthQrFragment.class);
        intent.putExtra("key_url", url);
        fragment.startFragment(intent);
    }

    /**
     * Follows the legal-page order shared by the privacy and protocol routes below. When
     * DeviceUtils says URLs must open externally, it calls openUrlExternal and stops, even if that
     * fails. Otherwise, while privacy consent is not granted, it offers a browser chooser. The &&
     * short-circuits, so openInBrowser runs only in that case. If no chooser was shown, it falls
     * back to the in-app web page.
     */
    public static void openPolicyPage(BaseActivity activity) {
        // The address comes from WebUrlProvider.activityInfoListUrl, not from the account service
        // as in the other legal pages.
        String uri = WebUrlProvider.getInstance().activityInfoListUrl();

        if (DeviceUtils.shouldOpenUrlExternally()) {
            openUrlExternal(activity, uri);
            return;
        }

        boolean openedInBrowser = !PrivacyService.INSTANCE.isGranted() && openInBrowser(activity, uri);

        if (!openedInBrowser) {
            openWebPageWithTitle(activity, uri, app.getString(R.string.privacy_policy), null);
        }
    }

    /**
     * Same three-step order as openPolicyPage, with the URL from the account service's privacy
     * policy getter and the privacy_policy string as the in-app title.
     */
    public static void openPrivacyPolicy(BaseActivity activity) {
        String uri = TingApplication.getInstance().getServiceManager().getAccountService().getPrivacyPolicy();
        if (DeviceUtils.shouldOpenUrlExternally()) {
            openUrlExternal(activity, uri);
            return;
        }

        boolean openedInBrowser = !PrivacyService.INSTANCE.isGranted() && openInBrowser(activity, uri);

        if (!openedInBrowser) {
            openWebPageWithTitle(activity, uri, app.getString(R.string.privacy_policy), null);
        }
    }

    /**
     * Same three-step order, using the privacy policy summary URL and a fixed Chinese title
     * meaning "privacy policy summary".
     */
    public static void openPrivacySummary(BaseActivity activity) {
        String uri = TingApplication.getInstance().getServiceManager().getAccountService().getPrivacyPolicySummary();
        if (DeviceUtils.shouldOpenUrlExternally()) {
            openUrlExternal(activity, uri);
            return;
        }

        boolean openedInBrowser = !PrivacyService.INSTANCE.isGranted() && openInBrowser(activity, uri);

        if (!openedInBrowser) {
            openWebPageWithTitle(activity, uri, "隐私政策摘要", null);
        }
    }

    /**
     * Same three-step order with the children's privacy policy URL. It reuses the general
     * privacy_policy string as its in-app title.
     */
    public static void openChildrenPrivacyPolicy(BaseActivity activity) {
        String uri = TingApplication.getInstance().getServiceManager().getAccountService().getChildrenPrivacyPolicy();

        if (DeviceUtils.shouldOpenUrlExternally()) {
            openUrlExternal(activity, uri);
            return;
        }

        boolean openedInBrowser = !PrivacyService.INSTANCE.isGranted() && openInBrowser(activity, uri);

        if (!openedInBrowser) {
            openWebPageWithTitle(activity, uri, app.getString(R.string.privacy_policy), null);
        }
    }

    /**
     * Same three-step order with the user protocol URL and the register_protocol string as the
     * title.
     */
    public static void openUserProtocol(BaseActivity activity) {
        String uri = TingApplication.getInstance().getServiceManager().getAccountService().getUserProtocol();

        if (DeviceUtils.shouldOpenUrlExternally()) {
            openUrlExternal(activity, uri);
            return;
        }

        boolean openedInBrowser = !PrivacyService.INSTANCE.isGranted() && openInBrowser(activity, uri);

        if (!openedInBrowser) {
            openWebPageWithTitle(activity, uri, app.getString(R.string.register_protocol), null);
        }
    }

    /**
     * This key uses a colon (arg:album_id), unlike the dotted keys elsewhere, so it must be read
     * back with exactly that spelling.
     */
    public static void openRecordAlbum(BaseFragment fragment, long albumId) {
        Intent intent = new Intent(app, AlbumRecordDetailFragment.class);
        intent.putExtra("arg:album_id", albumId);
        fragment.startFragment(intent);
    }

    public static void openRecordUpload(BaseFragment fragment) {
        Intent intent = new Intent(app, RecordUploadFragment.class);
        fragment.startFragment(intent);
    }

    /**
     * Orientation is read from the application context through ScreenUtils at call time, and picks
     * the landscape or portrait finish screen. Both receive the same three extras.
     */
    public static void openFollowTrack(BaseFragment fragment,
                                       FollowTrack followTrack, int sourceType, int type) {
        boolean isHorizontal = ScreenUtils.isLandscape(app);
        Class<? extends BaseFragment> finishFragmentClz = isHorizontal ?
                RecordFinishLandFragment.class : RecordFinishFragment.class;
        Intent intent = new Intent(app, finishFragmentClz);
        intent.putExtra("arg.follow_track", followTrack);
        intent.putExtra("arg.recordType", sourceType);
        intent.putExtra("arg.reciteType", type);
        fragment.startFragment(intent);
    }

    public static void openAlbumReadRank(BaseFragment fragment, long albumId) {
        Intent intent = new Intent(app, AlbumReadRankFragment.class);
        intent.putExtra("arg.albumId", albumId);
        fragment.startFragment(intent);
    }

    public static Fragment openPicBookCollect(BaseActivity activity) {
        Intent intent = new Intent(app, PicBookCollectFragment.class);
        return activity.startFragment(intent);
    }

    public static Fragment openBloomPage(BaseActivity activity) {
        Intent intent = new Intent(app, BloomFragment.class);
        return activity.startFragment(intent);
    }

    /**
     * Same keys as openRecordReadRank, including the spelling arg.formAlbumRecord.
     */
    public static void openReadPreview(BaseFragment fragment, long albumId, long recordId, boolean isFromAlbumRecord) {
        Intent intent = new Intent(app, ReadPreviewFragment.class);
        intent.putExtra("arg.albumId", albumId);
        intent.putExtra("arg.recordId", recordId);
        intent.putExtra("arg.formAlbumRecord", isFromAlbumRecord);
        fragment.startFragment(intent);
    }

    /**
     * Album id, track id and cover path each get their own record-player key.
     */
    public static void openRecordPlayer(BaseFragment fragment, long albumId, long trackId, String coverPath) {
        Intent intent = new Intent(app, RecordPlayerContainerFragment.class);
        intent.putExtra("arg.record_player_album_id", albumId);
        intent.putExtra("arg.record_player_track_id", trackId);
        intent.putExtra("arg.record_player_cover_url", coverPath);
        fragment.startFragment(intent);
    }

    public static void openRecordAlbumEdit(BaseFragment fragment) {
        Intent intent = new Intent(app, RecordAlbumEditFragment.class);
        fragment.startFragment(intent);
    }

    public static void openPrivacyFragment(BaseActivity activity) {
        activity.startFragment(new Intent(app, PrivacyFragment.class));
    }

    /**
     * Builds a FollowTrack from raw values; the track id goes into setSetId. CLEAR_TOP pops back
     * to an existing read screen. This overload takes an activity, while the two below take a
     * fragment.
     */
    public static void openReadRecord(BaseActivity activity, long trackId, long recordId,
                                      String segmentImage, boolean isFromRecordAlbum, int sourceType) {
        FollowTrack followTrack = new FollowTrack();
        followTrack.setSetId(trackId);
        followTrack.setRecordId(recordId);
        followTrack.setCoverPath(segmentImage);
        followTrack.setFromAlbumRecord(isFromRecordAlbum);
        Intent intent = new Intent(activity, ReadRecordFragment.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("arg.follow_track", followTrack);
        intent.putExtra("arg.recordType", sourceType);
        activity.startFragment(intent);
    }

    /**
     * Builds the same FollowTrack as the activity overload above, then delegates to the fragment
     * overload that also sends arg.recordType.
     */
    public static void openFollowTrackWithAlbum(BaseFragment fragment, long trackId,
                                                long recordId, String segmentImage, boolean isFromRecordAlbum, int type) {
        FollowTrack followTrack = new FollowTrack();
        followTrack.setSetId(trackId);
        followTrack.setRecordId(recordId);
        followTrack.setCoverPath(segmentImage);
        followTrack.setFromAlbumRecord(isFromRecordAlbum);
        openReadRecord(fragment, followTrack, type);
    }

    /**
     * Unlike the overload below, this one sends no arg.recordType, so the target sees that key as
     * absent.
     */
    public static void openReadRecord(BaseFragment fragment, FollowTrack followTrack) {
        Intent intent = new Intent(app, ReadRecordFragment.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("arg.follow_track", followTrack);
        fragment.startFragment(intent);
    }

    public static void openReadRecord(BaseFragment fragment, FollowTrack followTrack, int type) {
        Intent intent = new Intent(app, ReadRecordFragment.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("arg.follow_track", followTrack);
        intent.putExtra("arg.recordType", type);
        fragment.startFragment(intent);
    }

    /**
     * A fixed address whose query parameters ask for fullscreen, a set orientation, immersive
     * mode, no title bar and no initial scale. It is opened in the in-app web page without a title
     * but with the caller's source info.
     */
    public static Fragment openGatekeeperPage(BaseActivity activity, SourceInfo sourceInfo) {
        String uri = "https://m.app.example/gatekeeper/lovepage?fullscreen=1" +
                "&screen_orientation=2" +
                "&immersive=1" +
                "&no_title_bar=1" +
                "&init_scale=none";
        return openWebPageWithTitle(activity, uri, null, sourceInfo);
    }

    public static void openReaderPage(BaseActivity activity) {
        // Hands a fixed address to SchemaController.jump instead of building an Intent here.
        SchemaController.jump(activity, "http://cdn.activity.example/wo_reader/");
    }

    /**
     * Returns true only if a chooser was shown, not when the user actually picks a browser.
     * resolveActivity first checks that some app can view the URI. Any exception is caught and
     * reported as false. The privacy routes then fall back to the in-app page.
     */
    public static boolean openInBrowser(BaseActivity activity, String uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                String title = activity.getString(R.string.tips_select_web_browser);
                activity.startActivity(Intent.createChooser(intent, title));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Rejects URLs that the X5 SDK's URLUtil does not consider valid. NEW_TASK allows a
     * non-Activity context, and CLEAR_TASK clears the task that the viewer opens in. Every failure
     * returns false. The callers in this class ignore that result and return, so an invalid URL
     * shows nothing.
     */
    public static boolean openUrlExternal(Context context, String url) {
        if (!URLUtil.isValidUrl(url)) return false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Calls getId on both the current account and the selected child to build the UserId, so both
     * must be present when this runs. The section sequence goes in as an int.
     */
    public static void openQuiz(BaseActivity activity, ResId resId, int unitSeq) {
        Intent intent = new Intent(activity, QuizFragment.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("res_id", resId);
        AccountService accountService = TingApplication.getInstance().getServiceManager().getAccountService();
        UserId userId = new UserId(accountService.getCurrentAccount().getId(), accountService.getSelectedChild().getId());
        bundle.putParcelable("user_id", userId);
        bundle.putInt("section_seq", unitSeq);
        intent.putExtras(bundle);
        activity.startFragment(intent);
    }

    /**
     * The next question index travels under the key index, with the quiz and answers beside it.
     */
    public static void openQuizAnswer(BaseActivity activity, Quiz quiz, Quiz.Answers answers, int nextQuestionIndex) {
        Intent intent = new Intent(activity, QuizAnswerFragment.class);
        intent.putExtra("quiz", quiz);
        intent.putExtra("answer", answers);
        intent.putExtra("index", nextQuestionIndex);
        activity.startFragment(intent);
    }

    /**
     * Same top-activity lookup and silent return as openCoursePunchWebPage. The difference is that
     * it appends "&xyFitLand=true" to the account-service URL.
     */
    public static void openPunchWebPage(long courseId) {
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        if (!(topActivity instanceof BaseActivity)) return;
        String punchUrl = TingApplication.getInstance()
                .getServiceManager().getAccountService().getPunchWebPageUrl(courseId);

        // The parameter is joined with &, so the URL is expected to already contain a query
        // string.
        punchUrl += "&xyFitLand=true";
        BaseActivity activity = (BaseActivity) topActivity;

        openWebUrl(activity, punchUrl);
    }

    public static void openLogin() {
        // Defaults to the phone-login variant.
        openLoginWithPhone(true);
    }

    /**
     * Started from the application context, so NEW_TASK is required. NO_ANIMATION suppresses the
     * transition. The boolean tells LoginActivity which login mode to show.
     */
    public static void openLoginWithPhone(boolean phoneLogin) {
        Intent intent = new Intent(app, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("arg.phone.login", phoneLogin);
        app.startActivity(intent);
    }

    /**
     * A null activity is ignored. The two boolean extras mark this as a repeat, standalone
     * viewing.
     */
    public static void openAccompany(BaseActivity activity) {
        if (activity == null) return;
        Intent intent = new Intent(activity, FirstMeetVideoFragment.class);
        intent.putExtra("arg_is_first", false);
        intent.putExtra("arg_is_alone", true);
        activity.startFragment(intent);
    }

    /**
     * Does not start the page directly. It wraps the work in a Runnable and hands it to
     * PassportUtils.runWhenLoggedIn. The Intent, and the accompany URL from WebUrlProvider, are
     * built only when that Runnable runs, and the activity captured at call time is used then.
     */
    public static void openAccompanyPage(BaseActivity activity, String pageSource) {
        if (activity == null) return;
        Runnable action = () -> {
            Intent intent = new Intent(activity, CocosAccompanyFragment.class);
            intent.putExtra("arg.uri",
                    WebUrlProvider.getInstance().accompanyUrl());
            intent.putExtra("arg_page_source", pageSource);
            intent.putExtra("arg_is_first", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startFragment(intent);
        };
        PassportUtils.runWhenLoggedIn(action);
    }

    /**
     * Uses the caller's activity as the context, so no NEW_TASK flag is needed. Null is ignored.
     */
    public static void openLoginDialog(Activity topActivity) {
        if (topActivity == null) return;
        Intent intent = new Intent(topActivity, LoginDialogActivity.class);
        topActivity.startActivity(intent);
    }

    /**
     * Always targets MainFragment with CLEAR_TOP, which returns to the existing main screen. A
     * null tab adds no key. Otherwise exactly one boolean key is set. For example, MainTab.Me sets
     * key.show_me_fragment to true. Listen, and any constant not named in the chain, fall through
     * to key.show_listen_fragment.
     */
    public static Fragment openMainTab(BaseActivity activity, MainTab tab) {
        Intent intent = new Intent(activity, MainFragment.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (tab != null) {
            final String showTarget = tab == MainTab.Course ? "key.show_learn_fragment" :
                    tab == MainTab.Me ? "key.show_me_fragment" :
                    tab == MainTab.Ort ? "key.show_ort_fragment" :
                    tab == MainTab.BLOOM ? "key.show_bloom_fragment" : "key.show_listen_fragment";
            intent.putExtra(showTarget, true);
        }
        return activity.startFragment(intent);
    }

    public static Fragment startFragmentIntent(BaseActivity activity, Intent intent) {
        return activity.startFragment(intent);
    }

    // 打开图书的支付
    public static void openPayment(String bookId, String bookName, String bookImgUrl, float bookPrice) {
        // Started from the application context, so NEW_TASK is required. The price is sent as a
        // float under bookPrice.
        Intent intent = new Intent(app, PaymentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("choose_book_id", bookId);
        intent.putExtra("bookName", bookName);
        intent.putExtra("bookImgUrl", bookImgUrl);
        intent.putExtra("bookPrice", bookPrice);
        app.startActivity(intent);
    }

    /**
     * Same target as the no-argument overload, plus the album id under the colon-spelled key.
     */
    public static void openRecordAlbumEdit(BaseFragment fragment, long albumId) {
        Intent intent = new Intent(app, RecordAlbumEditFragment.class);
        intent.putExtra("arg:album_id", albumId);
        fragment.startFragment(intent);
    }

    /**
     * Only PayType.PayAlbum maps to content type 1; every other type maps to 0. It passes null for
     * the H5 extension config.
     */
    public static void openPayDialogForAlbum(Context context, QRCodeView.PayType type, String albumId,
                                             PayDialogActivity.PayInfo payInfo) {
        int contentType = type == QRCodeView.PayType.PayAlbum ? 1 : 0;
        openPayDialog(context, type, albumId, contentType, payInfo, null);
    }

    /**
     * Same three-step legal-page order, using the third-party SDK list URL and a fixed Chinese
     * title meaning "third-party information sharing list".
     */
    public static void openThirdPartySdkList(BaseActivity activity) {
        String uri = TingApplication.getInstance().getServiceManager().getAccountService().getThirdPartSdk();

        if (DeviceUtils.shouldOpenUrlExternally()) {
            openUrlExternal(activity, uri);
            return;
        }

        boolean openedInBrowser = !PrivacyService.INSTANCE.isGranted() && openInBrowser(activity, uri);

        if (!openedInBrowser) {
            openWebPageWithTitle(activity, uri, "第三方信息共享清单", null);
        }
    }

    /**
     * Same three-step order with the personal information list URL and a fixed Chinese title
     * meaning "personal information collection list".
     */
    public static void openPersonalInfoList(BaseActivity activity) {
        String uri = TingApplication.getInstance().getServiceManager().getAccountService().getUserPrivacyInfoList();

        if (DeviceUtils.shouldOpenUrlExternally()) {
            openUrlExternal(activity, uri);
            return;
        }

        boolean openedInBrowser = !PrivacyService.INSTANCE.isGranted() && openInBrowser(activity, uri);

        if (!openedInBrowser) {
            openWebPageWithTitle(activity, uri, "个人信息收集清单", null);
        }
    }

    /**
     * Routes a play record by its type. Types 0, 1 and 9 open the track player with entry code 2.
     * Type 2 skips the player fragment and sends a PlayingRequest to PlayingRequestDispatcher. Any
     * other type shows the upgrade-required toast.
     */
    public static void playRecord(BaseFragment fragment, PlayRecord record) {
        switch (record.playRecordType) {
            case 0:
            case 1:
            case 9:
                openPlayRecordPlayer(fragment, record);
                break;
            case 2:
                // Casts the host activity to BaseActivity, so this branch requires the fragment to
                // be attached to one.
                BaseActivity activity = (BaseActivity) fragment.getActivity();
                ResId resId = new ResId(1, record.trackId, record.albumId);
                // breakSecond is multiplied by 1000 before going into the request; for example, 90
                // becomes 90000. The ResId is built from 1, the track id and the album id.
                PlayingRequest request = new PlayingRequest(
                        resId,
                        false,
                        record.breakSecond * 1000,
                        true,
                        false,
                        record.isZh);
                PlayingRequestDispatcher.INSTANCE.dispatchRequest(activity, request);
                break;
            default:
                fragment.showToast2("您当前版本过低，请升级后继续使用");
                break;
        }
    }

    /**
     * Entry code 2 with the whole PlayRecord. It returns the started fragment, which playRecord
     * ignores.
     */
    public static Fragment openPlayRecordPlayer(FragmentHandler handler, PlayRecord record) {
        Intent intent = new Intent(app, TrackPlayerFragment.class);
        intent.putExtra("arg.entry", 2);
        intent.putExtra("arg.play_record", record);
        return handler.startFragment(intent);
    }

}
