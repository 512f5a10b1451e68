/*
 * Turns a schema string into an opened screen or a completed action. resolveSchema is the entry
 * point. An http or https schema opens a web page. An itingkid schema goes first through
 * dispatchPath, which tries handleOpenUri for "/open" and then a chain of fixed paths. Only when
 * that returns null is the host plus path looked up in routeTable, and query parameters become
 * typed Intent extras as described by extraSpecs. Callers get a started Fragment, null, or one of
 * two shared marker Fragments; jumpWithHint shows an update toast for unsupportedMarker.
 */
package com.ximalaya.ting.kid.network;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.platform.utils.JaltalorLog;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.ToastUtils;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.column.Column;
import com.ximalaya.ting.kid.domain.model.track.TrackIndex;
import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.fragment.ColumnDetailFragment;
import com.ximalaya.ting.kid.fragment.PlayHistoryFragment;
import com.ximalaya.ting.kid.fragment.ReadingColumnFragment;
import com.ximalaya.ting.kid.fragment.VipPurchaseFragment;
import com.ximalaya.ting.kid.fragment.WebPageFragment;
import com.ximalaya.ting.kid.fragment.subscribetrack.SubscribeTabFragment;
import com.ximalaya.ting.kid.fragment.account.scanqrcode.QrCodeLoginViewModel;
import com.ximalaya.ting.kid.fragment.album.AlbumContainerFragment;
import com.ximalaya.ting.kid.fragment.injector.TagDetailFragment;
import com.ximalaya.ting.kid.fragment.injector.TagSingleFragment;
import com.ximalaya.ting.kid.fragment.course.MyCourseFragment;
import com.ximalaya.ting.kid.fragment.exampleclass.ExampleDetailFragment;
import com.ximalaya.ting.kid.fragment.paid.PaidAlbumFragment;
import com.ximalaya.ting.kid.fragment.peplearn.PepBookShelfFragment;
import com.ximalaya.ting.kid.fragment.peplearn.PepShelfActivity;
import com.ximalaya.ting.kid.fragment.rank.RankHomeFragment;
import com.ximalaya.ting.kid.fragment.record.RecordManageFragment;
import com.ximalaya.ting.kid.fragment.childinfo.ChildInfoFragment;
import com.ximalaya.ting.kid.fragment.childinfo.SettingsFragment;
import com.ximalaya.ting.kid.fragment.scene.ScenesFragment;
import com.ximalaya.ting.kid.fragment.download.DownloadManageFragment;
import com.ximalaya.ting.kid.fragment.growth.GrowthTypeFragment;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.huawei.support.bloom.BloomPreferences;
import com.ximalaya.ting.kid.ort.OrtRouter;
import com.ximalaya.ting.kid.playing.PlayingRequest;
import com.ximalaya.ting.kid.playing.PlayingRequestDispatcher;
import com.ximalaya.ting.kid.system.test.TestModeFragment;
import com.ximalaya.ting.kid.util.CameraPermissionHelper;
import com.ximalaya.ting.kid.util.CopyrightChecker;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.util.NumberUtils;
import com.galnevex.peplearn.PepLearnManager;
import com.miroria.pad.tingkid.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 解析路由
 */

public final class SchemaController {

    /**
     * Keys are host followed by path with no separator added, because getPath already starts with
     * "/". For example, host "wireless" and path "/album_detail" give "wireless/album_detail".
     */
    private static final Map<String, Class> routeTable;
    /**
     * Maps each target class to its query-parameter specs, keyed by parameter name. A routed class
     * with no entry here gets none of the query parameters as extras.
     */
    private static final Map<Class, Map<String, ExtraSpec>> extraSpecs;

    static {
        // Both tables are filled once, here, and are only read after class initialization.
        routeTable = new HashMap<>();
        extraSpecs = new HashMap<>();

        //album
        routeTable.put("wireless/album_detail", AlbumContainerFragment.class);
        // The picture-book route uses the same class as the album route, so it is converted with
        // the same albumSpecs.
        routeTable.put("wireless/picbook_detail", AlbumContainerFragment.class);
        Map<String, ExtraSpec> albumSpecs = new HashMap<>();
        // albumId=123 becomes the long extra "albumId" = 123. A non-numeric value fails parsing in
        // putTypedExtra and is left out of the Intent.
        albumSpecs.put("albumId", new ExtraSpec("albumId", Long.class));
        // The value stays a string but is renamed to "arg.limit_free_album_id", the same key that
        // handleOpenUri writes for jumpType 2.
        albumSpecs.put("limitFreeId", new ExtraSpec("arg.limit_free_album_id", String.class));
        albumSpecs.put("forward", new ExtraSpec("forward", String.class));
        albumSpecs.put("pageFrom", new ExtraSpec("pageFrom", String.class));
        extraSpecs.put(AlbumContainerFragment.class, albumSpecs);

        //html
        routeTable.put("wireless/H5_Page", WebPageFragment.class);
        Map<String, ExtraSpec> webSpecs = new HashMap<>();
        // The "url" parameter is stored under "arg.uri" exactly as getQueryParameter returns it,
        // without the second decoding that getDecodedParam applies on the /H5_Page_Encode path.
        webSpecs.put("url", new ExtraSpec("arg.uri", String.class));
        webSpecs.put("title", new ExtraSpec("arg.title", String.class));
        extraSpecs.put(WebPageFragment.class, webSpecs);

        //reading
        routeTable.put("wireless/read_album_list", ReadingColumnFragment.class);
        //rank
        routeTable.put("wireless/rank_list", RankHomeFragment.class);
        //album list
        routeTable.put("wireless/album_category_page", ColumnDetailFragment.class);
        Map<String, ExtraSpec> columnSpecs = new HashMap<>();
        // Here the column id is stored as a long, while the /column path in dispatchPath parses
        // its id as an int.
        columnSpecs.put("id", new ExtraSpec("column_id", Long.class));
        columnSpecs.put("name", new ExtraSpec("column_name", String.class));
        extraSpecs.put(ColumnDetailFragment.class, columnSpecs);

        //scenes
        routeTable.put("wireless/ting_list", ScenesFragment.class);
        Map<String, ExtraSpec> sceneSpecs = new HashMap<>();
        // sceneId=5 becomes the long extra "arg.default_scene_id" = 5.
        sceneSpecs.put("sceneId", new ExtraSpec("arg.default_scene_id", Long.class));
        extraSpecs.put(ScenesFragment.class, sceneSpecs);

        // PEP bookshelf
        routeTable.put("wireless/pep_books",
                PepLearnManager.isEnabled() ? PepShelfActivity.class : PepBookShelfFragment.class);

        // 设置
        routeTable.put("wireless/downloadPage", SettingsFragment.class);

        // 范例课
        routeTable.put("wireless/example_detail", ExampleDetailFragment.class);
        Map<String, ExtraSpec> exampleSpecs = new HashMap<>();
        // The parameters and target keys are the same as for albums. A separate map is needed
        // because extraSpecs is keyed by class.
        exampleSpecs.put("albumId", new ExtraSpec("albumId", Long.class));
        exampleSpecs.put("limitFreeId", new ExtraSpec("arg.limit_free_album_id", String.class));
        extraSpecs.put(ExampleDetailFragment.class, exampleSpecs);

        // 全部标签
        routeTable.put("wireless/tagsAll", TagDetailFragment.class);
        Map<String, ExtraSpec> tagsSpecs = new HashMap<>(2);
        // pos=3 becomes the int extra "arg.show_item" = 3.
        tagsSpecs.put("pos", new ExtraSpec("arg.show_item", Integer.class));
        extraSpecs.put(TagDetailFragment.class, tagsSpecs);

        // 单个标签ID查询列表
        routeTable.put("wireless/tagSingle", TagSingleFragment.class);
        Map<String, ExtraSpec> tagSingleSpecs = new HashMap<>(6);
        // These target keys use the "arg:" prefix, not "arg.", and are written exactly as listed.
        tagSingleSpecs.put("title", new ExtraSpec("arg:tag_single_title", String.class));
        tagSingleSpecs.put("key", new ExtraSpec("arg:tag_single_key", String.class));
        tagSingleSpecs.put("value", new ExtraSpec("arg:tag_single_value", String.class));
        extraSpecs.put(TagSingleFragment.class, tagSingleSpecs);

        // 成长类专辑列表
        routeTable.put("wireless/growthCourse", GrowthTypeFragment.class);
        Map<String, ExtraSpec> growthSpecs = new HashMap<>(2);
        // pageId is parsed as an int. A value beyond the int range fails parsing, and the extra is
        // skipped.
        growthSpecs.put("pageId", new ExtraSpec("arg.pageId", Integer.class));
        growthSpecs.put("pageTitle", new ExtraSpec("arg.pageTitle", String.class));
        extraSpecs.put(GrowthTypeFragment.class, growthSpecs);

        // 我的订阅
        routeTable.put("wireless/me_subscribe", SubscribeTabFragment.class);
        // 我的vip
        routeTable.put("wireless/me_paid", PaidAlbumFragment.class);
        // 离线下载
        routeTable.put("wireless/me_download", DownloadManageFragment.class);
        // 播放历史
        routeTable.put("wireless/me_play_record", PlayHistoryFragment.class);
        // 我的课程
        routeTable.put("wireless/me_course", MyCourseFragment.class);
        // 录音作品
        routeTable.put("wireless/me_record_opus", RecordManageFragment.class);
        // 设置
        routeTable.put("wireless/me_setting", SettingsFragment.class);
        // 测试模式
        routeTable.put("wireless/me_setting_mode" + DensityUtils.getModeSuffix(), TestModeFragment.class);
    }

    /**
     * Holds the renamed extra key and the Class that decides parsing. Long, Integer and Boolean
     * are parsed, and any other class is stored as the raw string.
     */
    private static class ExtraSpec {
        String key;
        Class type;
        ExtraSpec(String key, Class type) {
            this.key = key;
            this.type = type;
        }
    }

    /**
     * Returned to mean that the schema was acted on but there is no fragment to hand back. Callers
     * tell it apart by identity (==), not by content.
     */
    public static final Fragment handledMarker = new Fragment();
    /**
     * Returned when the schema is not recognized. Only jumpWithHint reacts to it, by showing the
     * update-version toast.
     */
    public static final Fragment unsupportedMarker = new Fragment();

    /**
     * Handles only the "/open" path and returns null for any other path. The integer jumpType
     * chooses the target, and jumpValue carries its id or URL. For example,
     * jumpType=2&jumpValue=55 opens album 55. An unlisted jumpType also returns null, so the
     * schema falls through to the path chain and then to routeTable.
     */
    private static Fragment handleOpenUri(BaseActivity activity, Uri uri, SourceInfo sourceInfo) {
        if (!"/open".equalsIgnoreCase(uri.getPath())) return null;

        int type = DensityUtils.parseInt(uri.getQueryParameter("jumpType"));
        String value = uri.getQueryParameter("jumpValue");
        JaltalorLog.debug("JaltalorPlatformTAG", "dealOpenUri", "jumpType", type, "jumpValue", value);

        switch (type) {
            case 2:
                // The Intent names a fragment class and is handed to activity.startFragment, the
                // same pattern the routeTable branch uses. The extra keys match the albumSpecs
                // targets.
                Intent belongFrag = new Intent(activity, AlbumContainerFragment.class);
                belongFrag.putExtra("albumId", DensityUtils.parseLong(value));
                belongFrag.putExtra("arg.limit_free_album_id",
                        uri.getQueryParameter("limitFreeId"));
                return activity.startFragment(belongFrag);

            case 4:
                // jumpType 4 passes an empty title, while types 8, 9 and 14 take theirs from
                // jumpTitle.
                return Navigator.openSubjectList(activity, value, "", sourceInfo);

            case 8:
                return Navigator.openWebPageWithTitle(activity, value, uri.getQueryParameter("jumpTitle"), sourceInfo);

            case 9:
                return Navigator.openChannel(activity, value, uri.getQueryParameter("jumpTitle"), sourceInfo);

            case 14:
                return Navigator.openSubjectDetail(activity, value, uri.getQueryParameter("jumpTitle"), sourceInfo);

            default:
                return null;
        }
    }

    private static Fragment dispatchPath(BaseActivity activity, Uri uri, SourceInfo sourceInfo) {
        // The "/open" path is tried before every fixed path below.
        Fragment fragment = handleOpenUri(activity, uri, sourceInfo);
        if (fragment != null) {
            return fragment;
        }

        final String path = uri.getPath();
        if ("/customer_service".equalsIgnoreCase(path)) {
            return Navigator.openLaunchPage(activity);

        } else if ("/autorenew_success".equalsIgnoreCase(path)) {
            // The "code" value is passed on as the purchase result. SINGLE_TOP is added so that an
            // existing VipPurchaseFragment can take the new result.
            int status = NumberUtils.parseInt(uri.getQueryParameter("code"));
            Intent intent = new Intent(activity, VipPurchaseFragment.class);
            intent.putExtra("arg.purchase_result", status);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            return activity.startFragment(intent);

        } else if ("/pay_vip".equalsIgnoreCase(path)) {
            return Navigator.openVipPurchase(activity, -1L, sourceInfo);

        } else if ("/show_play_page".equalsIgnoreCase(path)) {
            long recordId = NumberUtils.parseLong(uri.getQueryParameter("recordId"));
            long albumId = NumberUtils.parseLong(uri.getQueryParameter("albumId"));
            long trackId = NumberUtils.parseLong(uri.getQueryParameter("trackId"));
            // A missing recordId falls back to trackId. With trackId=7 and no recordId, recordId
            // becomes 7.
            if (recordId == 0L) {
                recordId = trackId;
            }

            // After the fallback, this holds only when neither id was given. The selected child's
            // saved progress for albumId then takes over.
            if (trackId == 0L && recordId == 0L) {// 无播放数据时查找播放历史
                AccountService service = ServiceLocator.getInstance().getAccountService();
                PlayRecord playRecord = service.getUserDataService(service.getSelectedChild()).getPlayRecord(albumId);
                JaltalorLog.debug("SchemaController", "PATH_PLAYER find play history " + (playRecord == null ? "null" : playRecord.breakSecond));
                if (playRecord != null) {
                    return Navigator.openPlayRecordPlayer(activity, playRecord);
                }

            }

            // Also reached when no play record exists. It then builds TrackIndex(0, albumId, 0).
            final TrackIndex trackIndex = new TrackIndex(recordId, albumId, trackId);
            return Navigator.openTrackPlayerByIndex(activity, trackIndex);

        } else if ("/wechat_mini_program".equalsIgnoreCase(path)) {
            String miniPath = getDecodedParam(uri, "path");
            String userName = getDecodedParam(uri, "userName");
            // Without a mini-program path, userName is ignored and both arguments are null.
            if (!TextUtils.isEmpty(miniPath)) {
                Navigator.openWechatMiniProgram(userName, miniPath);
            } else {
                Navigator.openWechatMiniProgram(null, null);
            }
            return handledMarker;

        } else if ("/H5_Page_Encode".equalsIgnoreCase(path)) {
            // An empty url makes no call and falls through to the final null, so resolveSchema
            // then tries routeTable.
            String url = getDecodedParam(uri, "url");
            if (!TextUtils.isEmpty(url)) {
                return Navigator.openWebPageWithTitle(activity, url, null, sourceInfo);
            }
        } else if ("/system_web_browser".equalsIgnoreCase(path)) {
            // handledMarker is returned even when url is empty and nothing was opened.
            String url = getDecodedParam(uri, "url");
            if (!TextUtils.isEmpty(url)) {
                Navigator.openInBrowser(activity, url);
            }
            return handledMarker;

        } else if ("/column".equalsIgnoreCase(path)) {
            // "id" is parsed as an int for the Column, unlike the long used in columnSpecs.
            int id = NumberUtils.parseInt(uri.getQueryParameter("id"));
            String name = uri.getQueryParameter("name");
            Column column = new Column(id, name);
            return Navigator.openColumn(activity, column, sourceInfo);

        } else if ("/columns".equalsIgnoreCase(path)) {
            int type = NumberUtils.parseInt(uri.getQueryParameter("type"));
            String title = uri.getQueryParameter("name");
            String selection = uri.getQueryParameter("selection");
            // A missing or empty selection becomes -1.
            int selectionId = !TextUtils.isEmpty(selection) ? NumberUtils.parseInt(selection) : -1;
            return Navigator.openSelectionPage(activity, type, title, selectionId, sourceInfo);

        } else if ("/home".equalsIgnoreCase(path)) {
            String tab = uri.getQueryParameter("tab");
            Navigator.MainTab ta;
            if ("course".equals(tab)) {
                ta = Navigator.MainTab.Course;

            } else if ("me".equals(tab)) {
                ta = Navigator.MainTab.Me;

            } else if ("ort".equals(tab)) {
                ta = Navigator.MainTab.Ort;

            } else if ("listen".equals(tab) || TextUtils.isEmpty(tab)) { // 默认
                ta = Navigator.MainTab.Listen;

            } else if ("bloom".equals(tab)) {
                // 特殊处理
                Fragment listenFragment = Navigator.openMainTab(activity, Navigator.MainTab.Listen);
                // The Listen tab is opened first in every case. It is returned only when no bloom
                // uuid is stored; otherwise the bloom page opens on top of it and its result is
                // returned.
                if (BloomPreferences.isBloomUuidEmpty()) {
                    return listenFragment;
                } else {
                    return Navigator.openBloomPage(activity);
                }

            } else { // 兼容旧版本
                // An unknown tab name yields unsupportedMarker, which jumpWithHint turns into the
                // update toast.
                return unsupportedMarker;
            }

            return Navigator.openMainTab(activity, ta);

        } else if ("/course_home_page".equalsIgnoreCase(path)) {
            return Navigator.openMainTab(activity, Navigator.MainTab.Course);

        } else if ("/listen_home_page".equalsIgnoreCase(path)) {
            return Navigator.openMainTab(activity, Navigator.MainTab.Listen);

        } else if ("/me_home_page".equalsIgnoreCase(path)) {
            return Navigator.openMainTab(activity, Navigator.MainTab.Me);

        } else if ("/picbook_play".equalsIgnoreCase(path)) {
            long albumId = NumberUtils.parseLong(uri.getQueryParameter("albumId"));
            long trackId = NumberUtils.parseLong(uri.getQueryParameter("trackId"));

            // The play request goes straight to the dispatcher, and whatever it returns is passed
            // back.
            return PlayingRequestDispatcher.INSTANCE.dispatchRequest(
                    activity,
                    new PlayingRequest(new ResId(
                            1,
                            trackId,
                            albumId
                    ))
            );
        } else if ("/check_app_update".equalsIgnoreCase(path)) {
            // showLoading is inverted before it is passed, so showLoading=true gives checkUpdate
            // false.
            MainActivity.checkUpdate(activity, !NumberUtils.parseBoolean(uri.getQueryParameter("showLoading")));
            return handledMarker;
        } else if ("/album_subject_xy".equalsIgnoreCase(path)){ // 专辑列表
            return Navigator.openSubjectList(activity, uri.getQueryParameter("subjectId"), uri.getQueryParameter("title"), sourceInfo);
        }else if("/category_subject_xy".equalsIgnoreCase(path)){ // 分类列表
            return Navigator.openSubjectDetail(activity, uri.getQueryParameter("categoryId"), uri.getQueryParameter("title"), sourceInfo);

        } else if ("/category_subject_pic_book".equalsIgnoreCase(path)){ // 绘本分类列表
            return Navigator.openSubject(activity, uri.getQueryParameter("categoryId"), sourceInfo);

        } else if ("/pic_book_collect".equalsIgnoreCase(path)){ // 绘本合集
            return Navigator.openPicBookCollect(activity);

        } else if ("/channel_xy".equalsIgnoreCase(path)){ // 频道专辑列表
            return Navigator.openChannel(activity, uri.getQueryParameter("channelId"), uri.getQueryParameter("channelTitle"), sourceInfo);
        } else if ("/login_page_xy".equalsIgnoreCase(path)){ // 登录
            Navigator.openLogin();
            return handledMarker;

        } else if ("/textbook_category_xy".equalsIgnoreCase(path)){ // 同步教材分类
            return Navigator.openCategory(activity, uri.getQueryParameter("categoryId"), sourceInfo);
        } else if ("/great_eng".equalsIgnoreCase(path)) {
            // handledMarker is returned whatever the check's outcome. The Cocos screen, which
            // receives the whole uri, opens only from inside the callback.
            CopyrightChecker.Companion.getInstance().checkResourcePlayNoDialog(new ResId(100002, 0L), () -> {
                OrtRouter.INSTANCE.enterCocosActivity(activity, uri);
            });
            return handledMarker;

        } else if ("/cocos".equalsIgnoreCase(path)) {
            // Behaves the same as /great_eng.
            CopyrightChecker.Companion.getInstance().checkResourcePlayNoDialog(new ResId(100002, 0L), () -> {
                OrtRouter.INSTANCE.enterCocosActivity(activity, uri);
            });
            return handledMarker;

        } else if ("/scanpage".equalsIgnoreCase(path)) {
            // Only requests the camera permission; no screen is returned.
            CameraPermissionHelper.INSTANCE.requestCameraPermission(activity);
            return handledMarker;
        } else if ("/feed_cat".equalsIgnoreCase(path)) {
            return Navigator.openGatekeeperPage(activity, sourceInfo);
        }else if ("/logout".equalsIgnoreCase(path)) {
            // The QR-code login is cleared before the account logout.
            QrCodeLoginViewModel.logoutQrCodeLogin(true);
            TingApplication.getInstance().getServiceManager().getAccountService().logout(null);
            return handledMarker;
        }else if ("/read_zone".equalsIgnoreCase(path)) {
            return Navigator.openReadZone(activity);
        } else if ("/record_page".equalsIgnoreCase(path)) {
            // Only coverPath is URL-decoded again; the numeric ids use plain getQueryParameter
            // values.
            Navigator.openReadRecord(activity,
                    NumberUtils.parseLong(uri.getQueryParameter("albumId")),
                    NumberUtils.parseLong(uri.getQueryParameter("trackId")),
                    getDecodedParam(uri,"coverPath"),
                    false,
                    NumberUtils.parseInt(uri.getQueryParameter("recordType")));
            return handledMarker;
        } else if ("/edit_child_info".equalsIgnoreCase(path)) {
            AccountService accountService = TingApplication.getInstance().getServiceManager().getAccountService();
            // When logged in, child info opens for the selected child; otherwise the login page
            // opens. Both cases return handledMarker and discard startFragment's result.
            if (accountService.hasLogin()) {
                Intent intent = new Intent(activity, ChildInfoFragment.class);
                intent.putExtra("arg.child_id", accountService.getSelectedChild().getId());
                activity.startFragment(intent);
            } else {
                Navigator.openLogin();
            }
            return handledMarker;
        } else if ("/accompany_page_for_pad".equalsIgnoreCase(path)) {
            Navigator.openAccompanyPage(activity,uri.getQueryParameter("source"));
            return handledMarker;
        } else if ("/open_first_meet_video".equalsIgnoreCase(path)) {
             Navigator.openAccompany(activity);
             return handledMarker;
        }
        // null tells resolveSchema that no fixed path matched, so it goes on to routeTable.
        return null;
    }

    /**
     * getQueryParameter already decodes once, and URLDecoder decodes a second time, so "%252F"
     * becomes "/". A missing or empty value, or an UnsupportedEncodingException, gives null.
     */
    public static String getDecodedParam(Uri uri, String key) {
        String value = null;
        try {
            String rawValue = uri.getQueryParameter(key);
            value = !TextUtils.isEmpty(rawValue)
                    ? URLDecoder.decode(rawValue, "utf-8")
                    : null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        return url.startsWith("http")
                || url.startsWith("https");

    }

    public static boolean isItingkidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            // The single-argument decode uses the platform default charset. A malformed escape
            // such as "%zz" throws IllegalArgumentException, which the catch below turns into
            // false.
            String decodedUrl = URLDecoder.decode(url);
            return decodedUrl.toLowerCase().contains("itingkid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Fragment jump(BaseActivity activity, String schema) {
        return jumpWithHint(activity, schema, null);
    }

    /**
     * The marker is returned unchanged after the toast, so callers can still compare it by
     * identity.
     */
    public static Fragment jumpWithHint(BaseActivity activity, String schema, SourceInfo source) {
        Fragment fragment = resolveSchema(activity, schema, source);

        if (fragment == unsupportedMarker) {
            ToastUtils.showShortToastById(activity, R.string.tips_update_latest_version);
        }

        return fragment;
    }

    public static Fragment resolveSchema(BaseActivity activity, String schema, SourceInfo source) {
        JaltalorLog.verbose("SchemaController", "jump()", schema);

        // null, unlike unsupportedMarker, means nothing was tried. No toast is shown for it.
        if (activity == null || TextUtils.isEmpty(schema)) {
            return null;
        }

        final AccountService service = TingApplication.getInstance().getServiceManager().getAccountService();
        // Without a default child, every schema is refused with null.
        if (service.getDefaultChild() == null) {
            JaltalorLog.warn("SchemaController", "jump() child null", schema);
            return null;
        }

        Uri uri = Uri.parse(schema);
        final String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return Navigator.openWebPageWithTitle(activity, schema, null, source);

        } else if ("itingkid".equalsIgnoreCase(scheme)) {
            final String method = uri.getHost();
            final String path = uri.getPath();

            // 先按路径处理，未处理时在表中查找
            Fragment fragment = dispatchPath(activity, uri, source);
            if (fragment != null) {
                return fragment;
            }
            Class fragmentClazz = routeTable.get(method + path);
            // When the class requires login, handledMarker is returned before any Intent is built.
            if (SchemaLoginTarget.LoginChecker.requiresLogin(fragmentClazz)) {
                return handledMarker;
            }
            if (fragmentClazz != null) {
                Intent intent = new Intent(activity, fragmentClazz);
                // Names absent from the class's specs are skipped. getQueryParameter returns only
                // the first value of a repeated name.
                Set<String> keys = uri.getQueryParameterNames();
                Map<String, ExtraSpec> specs = extraSpecs.get(fragmentClazz);
                for (String key : keys) {
                    putTypedExtra(intent, specs, key, uri.getQueryParameter(key));
                }
                intent.putExtra("", "");// 保证 extras 不为空

                // setFlags replaces any flags already on the Intent, so album pages get exactly
                // SINGLE_TOP.
                if (TextUtils.equals(fragmentClazz.getName(), AlbumContainerFragment.class.getName())) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
                Navigator.putFromExtras(intent, source);
                // Activity subclasses, such as PepShelfActivity when enabled, are started as
                // activities with a slide-in transition and report handledMarker. Every other
                // class goes through startFragment.
                if (Activity.class.isAssignableFrom(fragmentClazz)) {
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.fragment_slide_in_right, R.anim.fragment_anim_none);
                    return handledMarker;

                } else {
                    return activity.startFragment(intent);
                }
            }

        }
        // Reached for any scheme other than http, https or itingkid, and for itingkid schemas that
        // match no path and no route.
        return unsupportedMarker;
    }

    /**
     * Renames the parameter to its spec key and parses the value by the spec type. For example,
     * pos=3 for TagDetailFragment becomes the int extra "arg.show_item" = 3. Long.parseLong and
     * Integer.parseInt throw NumberFormatException on null or bad text, and the catch then skips
     * that one extra. Boolean.parseBoolean never throws and gives false for anything but "true".
     */
    private static void putTypedExtra(Intent intent, Map<String, ExtraSpec> specs, String key, String value) {
        if (specs == null) return;

        try {
            ExtraSpec spec = specs.get(key);
            if (spec == null) return;

            Class type = spec.type;
            key = spec.key;
            if (type == Long.class) {
                intent.putExtra(key, Long.parseLong(value));

            } else if (type == Integer.class) {
                intent.putExtra(key, Integer.parseInt(value));

            } else if (type == Boolean.class) {
                intent.putExtra(key, Boolean.parseBoolean(value));

            } else {
                intent.putExtra(key, value);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

}
