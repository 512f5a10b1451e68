/*
 * Builds the full URLs the app uses for server endpoints and web pages, mostly by appending a
 * fixed path to a host read from a WebServiceEnv. One shared instance is obtained through
 * getInstance, and setEnv must run before any method that reads env, because those methods
 * dereference it without a check. Page methods first ask getConfiguredUrl for an override, then
 * choose between a production and a test address through env.isProductEnv(). Several page and
 * share methods URL-encode a target page and pass it as the url parameter of a redirect address.
 * Most production addresses end with a v= timestamp parameter.
 */
package com.ximalaya.ting.kid.data.web.internal;

import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.kid.data.web.env.WebServiceEnv;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.service.listener.UrlResolverCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebUrlProvider {

    /**
     * Supplies every host these methods build on and the production-or-test choice; it is assigned
     * once by setEnv and never replaced.
     */
    private WebServiceEnv env;
    /**
     * Created lazily by getInstance; the private constructor is implicit only in the sense that no
     * constructor is declared, so other code can still call new and get a separate instance
     * without an env.
     */
    private static WebUrlProvider instance;
    /**
     * Only stored here; no method in this class reads it.
     */
    private UrlResolverCallback urlResolverCallback;

    /**
     * The method is synchronized, so two threads calling it at the same moment cannot each see
     * null and create two instances.
     */
    public static synchronized WebUrlProvider getInstance() {
        if (instance == null) {
            instance = new WebUrlProvider();
        }
        return instance;
    }

    /**
     * Used only by bookShareUrl; it reads env on each call, so it reflects whatever env setEnv
     * installed.
     */
    private String xxmHost() {
        return env.getXxmHost();
    }

    // No URL overrides are configured, so callers fall back to their built-in URLs.
    private String getConfiguredUrl(String key) {
        return "";
    }

    /**
     * Replaces any earlier callback with no check; passing null clears it.
     */
    public void setUrlResolverCallback(UrlResolverCallback urlResolverCallback) {
        this.urlResolverCallback = urlResolverCallback;
    }

    /**
     * Returns the same address as activityInfoListUrl, because both append the identical path to
     * the web host.
     */
    public String activityListUrl() {
        return env.getWebHost() + "/gatekeeper/xmkp-activity/info/list";
    }

    public String accompanyUrl() {
        return env.getWebHost() + "/gatekeeper/xmkp-accompany-hd";
    }

    public String joinMemberUrl() {
        return env.getWebHost() + "/gatekeeper/xmkp-xxm-h5/myJointMember";
    }

    /**
     * The query sits after '#', so albumId travels in the fragment and is read by the page's own
     * router, not sent to the server.
     */
    public String albumPunchUrl(long albumId) {
        return env.getWebHost() + "/gatekeeper/xxm-fe#/albumpunch?albumId=" + albumId;
    }

    public String coursePunchUrl(long albumId) {
        // Uses the xxm host rather than the web host, unlike the punch URL above.
        return env.getXxmHost() + "/xxm-kos-static/coursePunch.html?albumId=" + albumId;
    }

    public String thirdPartySdkPolicyUrl() {
        return env.getWebHost() + "/xmkp-fe-service/policy/xxm-ting-thirdparty-sdk";
    }

    public String privacyPolicyUrl() {
        Log.d("sss", "getPrivacyPolicy: ");
        return env.getWebHost() + "/xmkp-fe-service/policy/xxm-hd-privacy-policy";
    }

    public String activityInfoListUrl() {
        return env.getWebHost() + "/gatekeeper/xmkp-activity/info/list";
    }

    public String tingPolicyAbstractUrl() {
        return env.getWebHost() + "/xmkp-fe-service/policy/xxm-ting-policy-abstract";
    }

    /**
     * An override gets only instructionId appended. Otherwise the fixed production address uses
     * https and the test address uses http. For instructionId 42 in production, the result ends in
     * courseReport.html?instructionId=42.
     */
    public String courseReportUrl(long instructionId) {
        String courseReportUrl = getConfiguredUrl("courseReport");
        if (!TextUtils.isEmpty(courseReportUrl)) {
            return courseReportUrl + "?instructionId=" + instructionId;
        } else if (env.isProductEnv()) {
            return "https://mkids.audioapp.example/xxm-kos-static/courseReport.html?instructionId=" + instructionId;
        } else {
            return "http://mkids.test.audioapp.example/xxm-kos-static/courseReport.html?instructionId=" + instructionId;
        }
    }

    /**
     * Unlike courseReportUrl, the fallback is built from env.getXxmHost(), so the
     * production-or-test split comes from the env and not from a branch here.
     */
    public String speakRankUrl() {
        String speakRankUrl = getConfiguredUrl("speakRank");
        if (!TextUtils.isEmpty(speakRankUrl)) {
            return speakRankUrl;
        } else {
            return env.getXxmHost() + "/xxm-kos-static/speakRank.html";
        }
    }

    /**
     * Both fallback addresses use https, even the test one.
     */
    public String purseUrl() {
        String purseUrl = getConfiguredUrl("purse");
        if (!TextUtils.isEmpty(purseUrl)) {
            return purseUrl;
        } else if (env.isProductEnv()) {
            return "https://mkids.audioapp.example/xxm-kos-static/purse.html";
        } else {
            return "https://mkids.test.audioapp.example/xxm-kos-static/purse.html";
        }
    }

    /**
     * From here on, most API endpoints append a path to env.getBaseHost() and take no arguments;
     * callers send request parameters separately.
     */
    public String hotWordUrl() {
        return env.getBaseHost() + "/mobile/album/search/hotWord";
    }

    public String hotSearchListUrl() {
        return env.getBaseHost() + "/mobile/album/search/hotSearchList";
    }

    public String associativeWordUrl() {
        return env.getBaseHost() + "/mobile/album/search/v2/searchAssociativeWord";
    }

    public String searchUrl() {
        return env.getBaseHost() + "/mobile/album/search/search";
    }

    public String getCourseUnitsUrl() {
        return env.getBaseHost() + "/mobile/album/course/queryUnitByPage";
    }

    public String queryCategoryListByAgeGroupUrl() {
        return env.getBaseHost() + "/mobile/album/ageCategory/queryCategoryListByAgeGroup";
    }

    public String getTracksUrl() {
        return env.getBaseHost() + "/mobile/album/v2/trackRecord/queryTrackRecordsByAlbumIdAndUid";
    }

    public String getTrackPlayInfoUrl() {
        return env.getBaseHost() + "/mobile/album/trackRecord/queryFreeOfPaidTrackRecords";
    }

    public String ageGroupsUrl() {
        return env.getBaseHost() + "/mobile/album/ageCategory/groups";
    }

    public String readRecordUrl() {
        return env.getBaseHost() + "/mobile/album/read/queryReadRecord";
    }

    public String homeGuideTrackUrl() {
        return env.getBaseHost() + "/mobile/album/home/homeGuideTrack";
    }

    public String homeContentUrl() {
        return env.getBaseHost() + "/mobile/album/home/queryHomeContent";
    }

    public String cancelSubscribeUrl() {
        return env.getBaseHost() + "/mobile/user/subscribe/cancel";
    }

    public String mergeRecordUrl() {
        return env.getBaseHost() + "/mobile/user/history/mergeRecord";
    }

    public String deleteRecordUrl() {
        return env.getBaseHost() + "/mobile/user/history/deleteRecord";
    }

    public String createUgcAlbumUrl() {
        return env.getBaseHost() + "/mobile/user/ugc/createUgcAlbum";
    }

    public String queryAlbumSignDetailUrl() {
        return env.getBaseHost() + "/mobile/activity/activity/sign//queryAlbumSignDetail";
    }

    /**
     * Returns a template, not a usable URL: %1$s and %2$s are positional placeholders a caller
     * fills with String.format. For example, the arguments "abc" and "jpg" turn the tail into
     * /mkfile/abc/ext/jpg.
     */
    public String uploadFileUrl() {
        return env.getUploadHost() + "/clamper-server/mkfile/%1$s/ext/%2$s";
    }

    /**
     * Token, block and file URLs all share env.getUploadHost(), so a single host setting moves the
     * whole upload flow.
     */
    public String uploadTokenUrl() {
        return env.getUploadHost() + "/clamper-token/token";
    }

    public String uploadBlockUrl() {
        return env.getUploadHost() + "/clamper-server/mkblk";
    }

    public String deleteAccountUrl() {
        return env.getBaseHost() + "/mobile/user/account/delete";
    }

    public String pepPlaceTradeOrderUrl() {
        return env.getBaseHost() + "/mobile/user/business/pep/placeTradeOrderAndMakeDirectPayment";
    }

    public String albumPlaceTradeOrderUrl() {
        return env.getBaseHost() + "/mobile/user/business/album/placeTradeOrderAndMakeDirectPayment";
    }

    public String placeTradeOrderUrl() {
        return env.getBaseHost() + "/mobile/user/business/placeTradeOrderAndMakeDirectPayment";
    }

    public String queryDeviceRegisterInfoUrl() {
        return env.getBaseHost() + "/mobile/user/device/register/info";
    }

    public String bookListUrl() {
        return env.getBaseHost() + "/mobile/user/pep/queryBookList";
    }

    public String mostListenRecordUrl() {
        return env.getBaseHost() + "/mobile/user/history/mostListenRecord";
    }

    public String instructionsUrl() {
        return env.getBaseHost() + "/mobile/album/subject/queryInstructions";
    }

    public String tingListTypesAndCategoriesUrl() {
        return env.getBaseHost() + "/mobile/album/tingList/queryTingListTypesAndCategories";
    }

    public String categoryTingListUrl() {
        return env.getBaseHost() + "/mobile/album/tingList/queryCategoryTingList";
    }

    public String signCashBackUrl() {
        return env.getBaseHost() + "/mobile/user/activity/signCashBack/sign";
    }

    public String createAccountUrl() {
        return env.getBaseHost() + "/mobile/user/account/create";
    }

    public String modifyAccountUrl() {
        return env.getBaseHost() + "/mobile/user/account/modify";
    }

    public String subAccountUrl() {
        return env.getBaseHost() + "/mobile/user/business/querySubAccount";
    }

    public String readRecordForReadPageUrl() {
        return env.getBaseHost() + "/mobile/album/read/queryReadRecordForReadPage";
    }

    public String readRecordByPageUrl() {
        return env.getBaseHost() + "/mobile/album/read/queryReadRecordByPage";
    }

    public String albumDetailUrl() {
        return env.getBaseHost() + "/mobile/album/album/queryAlbumDetail";
    }

    public String queryRankListUrl() {
        return env.getBaseHost() + "/mobile/album/rankList/queryRankList";
    }

    public String rankListHomeUrl() {
        return env.getBaseHost() + "/mobile/album/rankList/rankListHome";
    }

    public String getProductDetailUrl() {
        return env.getBaseHost() + "/mobile/album/album/v3/queryAlbumDetail";
    }

    public String albumRichInfoUrl() {
        return env.getBaseHost() + "/mobile/album/album/queryAlbumRichInfo";
    }

    public String growUpPageCardsUrl() {
        return env.getBaseHost() + "/mobile/album/home/queryGrowUpPageCards";
    }

    public String categoryContentUrl() {
        return env.getBaseHost() + "/mobile/album/categoryAlbum/queryCategoryContent";
    }

    public String delUgcAlbumRecordsUrl() {
        return env.getBaseHost() + "/mobile/user/ugc/delUgcAlbumRecords";
    }

    public String addUgcAlbumRecordsUrl() {
        return env.getBaseHost() + "/mobile/user/ugc/addUgcAlbumRecords";
    }

    public String calculateAgeGroupUrl() {
        return env.getBaseHost() + "/mobile/user/account/calculateNewAgeGroup";
    }

    public String newAgeGroupListUrl() {
        return env.getBaseHost() + "/mobile/album/ageCategory/queryNewAgeGroupList";
    }

    public String getSubscribeUrl() {
        return env.getBaseHost() + "/mobile/user/subscribe/querySubscribeRecordsByPage";
    }

    public String subscribeAddUrl() {
        return env.getBaseHost() + "/mobile/user/subscribe/add";
    }

    public String getReadBgmListUrl() {
        return env.getBaseHost() + "/mobile/album/read/queryReadBgmList";
    }

    public String subjectInfoUrl() {
        return env.getBaseHost() + "/mobile/album/subject/querySubjectInfo";
    }

    public String groupAlbumsUrl() {
        return env.getBaseHost() + "/mobile/album/categoryAlbum/groupAlbums";
    }

    public String loadPageContentV2Url() {
        return env.getBaseHost() + "/mobile/album/home/loadPageContentV2";
    }

    public String getCoursesUrl() {
        return env.getBaseHost() + "/mobile/album/course/queryCourseByPage";
    }

    public String courseTabUrl() {
        return env.getBaseHost() + "/mobile/album//course/queryCourseTab";
    }

    public String courseLoadPageContentUrl() {
        return env.getBaseHost() + "/mobile/album/course/loadCoursePageContent";
    }

    public String ugcUploadUrl() {
        return env.getBaseHost() + "/mobile/user/ugc/upload";
    }

    public String ugcDeleteUrl() {
        return env.getBaseHost() + "/mobile/user/ugc/delete";
    }

    public String ugcLikeUrl() {
        return env.getBaseHost() + "/mobile/user/ugc/like";
    }

    public String queryDetailPageUrl() {
        return env.getBaseHost() + "/mobile/album/hb/queryDetailPage";
    }

    public String queryByPageUrl() {
        return env.getBaseHost() + "/mobile/user/ugc/queryByPage";
    }

    public String subjectUnitsUrl() {
        return env.getBaseHost() + "/mobile/album/subject/queryUnits";
    }

    public String itemInfoUrl() {
        return env.getBaseHost() + "/mobile/album/subject/queryItemInfo";
    }

    public String sampleTrackUrl() {
        return env.getBaseHost() + "/mobile/album/trackRecord/querySampleTrack";
    }

    /**
     * albumId becomes a path segment, not a query parameter. For 7 the URL ends in
     * /queryStudyProgress/7.
     */
    public String studyProgressUrl(long albumId) {
        return env.getBaseHost() + "/mobile/user/subject/v2/queryStudyProgress/" + albumId;
    }

    public String signCashBackTodayHasSignUrl() {
        return env.getBaseHost() + "/mobile/user/activity/signCashBack/v2/todayHasSign";
    }

    public String uploadUserRecordUrl() {
        return env.getBaseHost() + "/mobile/user/course/uploadUserRecord";
    }

    public String uploadUnitTestUrl() {
        return env.getBaseHost() + "/mobile/user/course/uploadUnitTest";
    }

    public String unitDetailByRecordIdUrl() {
        return env.getBaseHost() + "/mobile/album/course/queryUnitDetailByRecordId";
    }

    public String unitDetailUrl() {
        return env.getBaseHost() + "/mobile/album/course/queryUnitDetail";
    }

    public String ugcMyAlbumsUrl() {
        return env.getBaseHost() + "/mobile/user/ugc/queryMyAlbums";
    }

    public String ugcMyAlbumUrl() {
        return env.getBaseHost() + "/mobile/user/ugc/queryMyAlbum";
    }

    public String updateUgcMyAlbumUrl() {
        return env.getBaseHost() + "/mobile/user/ugc/updateUgcMyAlbum";
    }

    public String ugcAlbumRecordsUrl() {
        return env.getBaseHost() + "/mobile/user/ugc/queryUgcAlbumRecords";
    }

    public String getChildrenUrl() {
        return env.getBaseHost() + "/mobile/user/account/queryByParentId";
    }

    public String recordsNotInAlbumUrl() {
        return env.getBaseHost() + "/mobile/user/ugc/queryMyRecordsNotInAlbum";
    }

    public String ugcQueryDetailUrl() {
        return env.getBaseHost() + "/mobile/user/ugc/queryDetail";
    }

    public String unitTestUrl() {
        return env.getBaseHost() + "/mobile/album/course/queryUnitTest";
    }

    public String readRecordSetPageUrl() {
        return env.getBaseHost() + "/mobile/album/read/queryReadRecordSetPage";
    }

    public String readByPageUrl() {
        return env.getBaseHost() + "/mobile/album/read/queryByPage";
    }

    public String myCourseUrl() {
        return env.getBaseHost() + "/mobile/user/course/queryMyCourse";
    }

    public String delUgcAlbumByIdUrl() {
        return env.getBaseHost() + "/mobile/user/ugc/delUgcAlbumByid";
    }


    public String myTestUrl() {
        return env.getBaseHost() + "/mobile/user/course/queryMyTest";
    }

    public String queryMetadatasUrl() {
        return env.getBaseHost() + "/mobile/album/metadata/queryMetadatas";
    }

    public String queryAlbumsUrl() {
        return env.getBaseHost() + "/mobile/album/metadata/queryAlbums";
    }

    public String homeContentV2Url() {
        return env.getBaseHost() + "/mobile/album/home/v2/queryHomeContent";
    }


    public String v2SearchUrl() {
        return env.getBaseHost() + "/mobile/album/search/v2/search";
    }

    /**
     * Uses the web host, unlike the base-host API endpoints around it.
     */
    public String offlineConfigUrl() {
        return env.getWebHost() + "/xmkp-selberen-platform/selbeRen/app/config";
    }

    public String xiBeanProductUrl() {
        return env.getBaseHost() + "/mobile/user/business/queryXiBeanProduct";
    }

    public String myAlbumOrderByPageUrl() {
        return env.getBaseHost() + "/mobile/user/business/queryMyAlbumOrderByPage";
    }

    public String readRecordUploadUrl() {
        return env.getBaseHost() + "/mobile/user/subject/uploadUserItem";
    }

    public String queryCopyrightUrl() {
        return env.getBaseHost() + "/mobile/album/copyright/QueryCopyrightByAlbumId";
    }

    public String historyAllUrl() {
        return env.getBaseHost() + "/mobile/user/history/queryAll";
    }

    /**
     * Every branch goes through mkidsRedirectUrl, so the result is always a redirect address
     * carrying the task-list page as an encoded parameter. The override is wrapped as is.
     * Production adds a v= timestamp before encoding. The test branch derives its host from the
     * nonce host.
     */
    public String taskListUrl() {
        String customList = getConfiguredUrl("xxm-task-list");
        if (!TextUtils.isEmpty(customList)) {
            return mkidsRedirectUrl(customList);
        } else if (env.isProductEnv()) {
            return mkidsRedirectUrl("https://s1.audiocdn.example/yx/xxm-h5/last/dist/xxm-task-list.html?v=" + System.currentTimeMillis());
        } else {
            return mkidsRedirectUrl(env.getNonceHost().replaceFirst("https://", "https://static2.") + "/yx/xxm-h5/last/dist/xxm-task-list.html");
        }
    }

    /**
     * Only the first non-null env is kept; later calls return early. A null passed while env is
     * still unset keeps it null, and a later call can still set it.
     */
    public void setEnv(WebServiceEnv env) {
        if (this.env != null) {
            return;
        }
        this.env = env;
    }

    /**
     * The fixed addresses from here through mkidsHostUrl ignore env, so production and test builds
     * return the same value.
     */
    public String icpRecordUrl() {
        return "https://beian.miit.gov.cn";
    }

    public String userPrivacyUrl() {
        return "https://api.audioapp.example/audioappos-static-website/home/privacy-other/user_xiaoya2021.html";
    }

    public String childrenPrivacyUrl() {
        return "https://api.audioapp.example/audioappos-static-website/home/privacy-other/children_xiaoya2021.html";
    }

    public String mkidsHostUrl() {
        return "https://mkids.audioapp.example";
    }

    public String mkidsRedirectUrl(String url) {
        String encodedUrl;
        try {
            encodedUrl = URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encodedUrl = null;
        }
        StringBuilder urlTemp = new StringBuilder();
        urlTemp.append(env.isProductEnv() ? "https://mkids.audioapp.example" : "http://mkids.test.audioapp.example").append("/redirect?url=");
        urlTemp.append(encodedUrl);
        return urlTemp.toString();
    }

    /**
     * Both an override and production append albumId and a v= timestamp; the test address gets
     * albumId only. With albumId 5 in production, the query is ?albumId=5&v= followed by the
     * current millisecond time.
     */
    public String detailUrl(long albumId) {
        String detailUrl = getConfiguredUrl("detail");
        if (!TextUtils.isEmpty(detailUrl)) {
            return detailUrl + "?albumId=" + albumId + "&v=" + System.currentTimeMillis();
        } else if (env.isProductEnv()) {
            return "https://s1.audiocdn.example/yx/xxm-hybrid-h5/last/dist/detail.html?albumId=" + albumId + "&v=" + System.currentTimeMillis();
        } else {
            return env.getNonceHost().replaceFirst("https://", "https://static2.") + "/yx/xxm-hybrid-h5/last/dist/detail.html?albumId=" + albumId;
        }
    }

    /**
     * Follows the same three-way pattern as detailUrl, with courseIntroduction.html as the page.
     */
    public String courseIntroductionUrl(long albumId) {
        String courseIntroductionUrl = getConfiguredUrl("courseIntroduction");
        if (!TextUtils.isEmpty(courseIntroductionUrl)) {
            return courseIntroductionUrl + "?albumId=" + albumId + "&v=" + System.currentTimeMillis();
        } else if (env.isProductEnv()) {
            return "https://s1.audiocdn.example/yx/xxm-hybrid-h5/last/dist/courseIntroduction.html?albumId=" + albumId + "&v=" + System.currentTimeMillis();
        } else {
            return env.getNonceHost().replaceFirst("https://", "https://static2.") + "/yx/xxm-hybrid-h5/last/dist/courseIntroduction.html?albumId=" + albumId;
        }
    }

    /**
     * The OAuth endpoints read env.getOAuthHost(), so the environment decides their host.
     */
    public String oauthAppInfoUrl() {
        return env.getOAuthHost() + "/oauth2/app_info";
    }

    /**
     * Both branches of the production check build the same string, so the result depends only on
     * the OAuth host.
     */
    public String authorizeUrl() {
        if (env.isProductEnv()) {
            return env.getOAuthHost() + "/oauth2/v2/authorize";
        } else {
            return env.getOAuthHost() + "/oauth2/v2/authorize";
        }
    }

    /**
     * The three password URLs share env.getHybrid() as their host.
     */
    public String forgetPasswordUrl() {
        return env.getHybrid() + "/api/bind/forget_password";
    }

    public String setPasswordUrl() {
        return env.getHybrid() + "/api/bind/set_password";
    }

    public String resetPasswordUrl() {
        return env.getHybrid() + "/api/bind/reset_password";
    }

    /**
     * Logout is the only URL here built on the passport host.
     */
    public String logoutUrl() {
        return env.getPassportHost() + "/mobile/logout";
    }

    public String oauthAuthScopesUrl() {
        if (env.isProductEnv()) {
            return env.getOAuthHost() + "/oauth2/get_auth_scopes";
        } else {
            return env.getOAuthHost() + "/oauth2/get_auth_scopes";
        }
    }

    /**
     * Both branches add a v= timestamp and the same from and enableMainAppJsSdk parameters. Only
     * the production address also carries xyFitLand=true.
     */
    public String cancellationUrl() {
        if (env.isProductEnv()) {
            return "https://m.audioapp.example/account-cancellation/index.html?from=itingKid&v="
                    + System.currentTimeMillis() + "&enableMainAppJsSdk=1&xyFitLand=true";
        } else {
            return "https://static2.test.audioapp.example/yx/account-cancellation/last/dist/index.html?from=itingKid&v="
                    + System.currentTimeMillis() + "&enableMainAppJsSdk=1";
        }
    }


    /**
     * The timestamp is added before encoding, so it ends up inside the encoded target as %3Fv%3D
     * rather than as a parameter of the redirect itself. The test branch has no timestamp.
     */
    public String vipUrl() {
        String vipUrl = getConfiguredUrl("vip");
        if (!TextUtils.isEmpty(vipUrl)) {
            return mkidsRedirectUrl(vipUrl + "?v=" + System.currentTimeMillis());
        } else if (env.isProductEnv()) {
            return mkidsRedirectUrl("https://s1.audiocdn.example/yx/xxm-hybrid-h5/last/dist/vip.html?v=" + System.currentTimeMillis());
        } else {
            return mkidsRedirectUrl(env.getNonceHost().replaceFirst("https://", "https://static2.") + "/yx/xxm-hybrid-h5/last/dist/vip.html");
        }
    }

    /**
     * Unlike vipUrl, an override is wrapped without a timestamp, and only production adds one.
     */
    public String exchangeVipUrl() {
        String vipUrl = getConfiguredUrl("exchangeVip");
        if (!TextUtils.isEmpty(vipUrl)) {
            return mkidsRedirectUrl(vipUrl);
        } else if (env.isProductEnv()) {
            return mkidsRedirectUrl("https://s1.audiocdn.example/yx/xxm-hybrid-h5/last/dist/exchangeVip.html?v=" + System.currentTimeMillis());
        } else {
            return mkidsRedirectUrl(env.getNonceHost().replaceFirst("https://", "https://static2.") + "/yx/xxm-hybrid-h5/last/dist/exchangeVip.html");
        }
    }

    /**
     * Uses the same pattern as vipUrl: override and production targets get a v= timestamp before
     * mkidsRedirectUrl wraps them.
     */
    public String customServerUrl() {
        String customServerUrl = getConfiguredUrl("customServer");
        if (!TextUtils.isEmpty(customServerUrl)) {
            return mkidsRedirectUrl(customServerUrl + "?v=" + System.currentTimeMillis());
        } else if (env.isProductEnv()) {
            return mkidsRedirectUrl("https://s1.audiocdn.example/yx/xxm-hybrid-h5/last/dist/customServer.html?v=" + System.currentTimeMillis());
        } else {
            return mkidsRedirectUrl(env.getNonceHost().replaceFirst("https://", "https://static2.") + "/yx/xxm-hybrid-h5/last/dist/customServer.html");
        }
    }

    /**
     * Returns a redirect address with no sound-specific parameters; callers append their own.
     */
    public String getShareBaseUrl() {
        String shareSoundUrl = getConfiguredUrl("shareSound");
        if (!TextUtils.isEmpty(shareSoundUrl)) {
            return mkidsRedirectUrl(shareSoundUrl);
        } else if (env.isProductEnv()) {
            return mkidsRedirectUrl("https://s1.audiocdn.example/yx/xxm-hybrid-h5/last/dist/shareSound.html?v=" + System.currentTimeMillis());
        } else {
            return mkidsRedirectUrl(env.getNonceHost().replaceFirst("https://", "https://static2.") + "/yx/xxm-hybrid-h5/last/dist/shareSound.html");
        }
    }

    /**
     * The page address is encoded by hand rather than through mkidsRedirectUrl, so the redirect
     * host comes from xxmHost() and not the fixed host. albumId is added after the encoded url as
     * a separate redirect parameter, taken from resId.getGroupId().
     */
    public String bookShareUrl(ResId resId) {
        String url;

        if (env.isProductEnv()) {
            url = "https://s1.audiocdn.example/yx/xxm-h5/last/dist/xxm-book-share.html";
        } else {
            url = "https://static2.test.audioapp.example/yx/xxm-h5/last/dist/xxm-book-share.html";
        }
        try {
            // If encoding throws, url keeps its unencoded value and is still appended.
            url = URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(xxmHost())
                .append("/redirect?url=").append(url).append("&albumId=").append(resId.getGroupId());
        return sb.toString();
    }

    /**
     * Returns a relative mini-program page path with no host, and it does not read env. A group id
     * of 9 gives pages/hbShare/index?albumId=9.
     */
    public String miniProgramHbShareUrl(ResId resId) {
        StringBuilder sb = new StringBuilder();
        sb.append("pages/hbShare/index").append("?albumId=").append(resId.getGroupId());

        return sb.toString();
    }

    /**
     * %d formats the long directly. albumId 12 gives ...outsidereadshare?albumId=12, again inside
     * the '#' fragment.
     */
    public String outsideReadShareUrl(long albumId) {
        if (env.isProductEnv()) {
            return String.format("https://m.audioapp.example/gatekeeper/xxm-fe#/outsidereadshare?albumId=%d", albumId);
        } else {
            return String.format("https://m.test.audioapp.example/gatekeeper/xxm-fe#/outsidereadshare?albumId=%d", albumId);
        }
    }

    /**
     * Unlike the surrounding share helpers, this is a plain base-host endpoint.
     */
    public String startCampUrl() {
        return env.getBaseHost() + "/mobile/user/subject/startCamp";
    }

    /**
     * Uses the same three-way pattern as detailUrl, keyed by unitRecordId. The test address omits
     * the timestamp.
     */
    public String richIntroUrl(long unitRecordId) {
        String richIntroUrl = getConfiguredUrl("richIntro");
        if (!TextUtils.isEmpty(richIntroUrl)) {
            return richIntroUrl + "?unitRecordId=" + unitRecordId + "&v=" + System.currentTimeMillis();
        } else if (env.isProductEnv()) {
            return "https://s1.audiocdn.example/yx/xxm-hybrid-h5/last/dist/richIntro.html?unitRecordId=" + unitRecordId + "&v=" + System.currentTimeMillis();
        } else {
            return env.getNonceHost().replaceFirst("https://", "https://static2.") + "/yx/xxm-hybrid-h5/last/dist/richIntro.html?unitRecordId=" + unitRecordId;
        }
    }

    /**
     * The target comes from an override, production or test address, and is encoded here. albumId
     * is placed before url on the redirect, and no timestamp is added in any branch.
     */
    public String shareVideoUrl(long albumId) {
        String url;

        String shareVideoUrl = getConfiguredUrl("shareVideo");
        if (!TextUtils.isEmpty(shareVideoUrl)) {
            url = shareVideoUrl;
        } else if (env.isProductEnv()) {
            url = "https://s1.audiocdn.example/yx/xxm-hybrid-h5/last/dist/shareVideo.html";
        } else {
            url = "https://static2.test.audioapp.example/yx/xxm-hybrid-h5/last/dist/shareVideo.html";
        }
        try {
            url = URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder sb = new StringBuilder();
        // The redirect host is chosen by env separately from the target choice, so an override
        // still goes through the environment's redirect host.
        sb.append(env.isProductEnv() ? "https://mkids.audioapp.example" : "http://mkids.test.audioapp.example")
                .append("/redirect?albumId=").append(albumId).append("&url=")
                .append(url);
        return sb.toString();
    }

    /**
     * Works like shareVideoUrl, but also passes uid as albumUid. For album 3 and uid 8, the
     * redirect query starts ?albumId=3&albumUid=8&url=.
     */
    public String shareAlbumUrl(long albumId, long uid) {
        String url;

        String shareUrl = getConfiguredUrl("share");
        if (!TextUtils.isEmpty(shareUrl)) {
            url = shareUrl;
        } else if (env.isProductEnv()) {
            url = "https://s1.audiocdn.example/yx/xxm-hybrid-h5/last/dist/share.html";
        } else {
            url = "https://static2.test.audioapp.example/yx/xxm-hybrid-h5/last/dist/share.html";
        }
        try {
            url = URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(env.isProductEnv() ? "https://mkids.audioapp.example" : "http://mkids.test.audioapp.example")
                .append("/redirect?albumId=").append(albumId).append("&albumUid=").append(uid).append("&url=")
                .append(url);
        return sb.toString();
    }

    /**
     * Works like shareAlbumUrl, but also encodes time because it may contain characters that would
     * break the query. For example, "a b:c" becomes a+b%3Ac. rankType is appended as a plain
     * integer.
     */
    public String shareRankListUrl(int rankType, String time) {

        String url;
        String shareRankListUrl = getConfiguredUrl("shareRankList");
        if (!TextUtils.isEmpty(shareRankListUrl)) {
            url = shareRankListUrl;
        } else if (env.isProductEnv()) {
            url = "https://s1.audiocdn.example/yx/xxm-hybrid-h5/last/dist/shareRankList.html";
        } else {
            url = "https://static2.test.audioapp.example/yx/xxm-hybrid-h5/last/dist/shareRankList.html";
        }
        try {
            url = URLEncoder.encode(url, "utf-8");
            // If the first encode throws, this line is skipped, so neither url nor time is
            // encoded.
            time = URLEncoder.encode(time, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(env.isProductEnv() ? "https://mkids.audioapp.example" : "http://mkids.test.audioapp.example")
                .append("/redirect?rankType=").append(rankType).append("&url=")
                .append(url).append("&updateTime=").append(time);
        return sb.toString();
    }

}
