/*
 * Declares the account operations the domain layer relies on: login state, the current account and
 * its children, per-child user data, share and web page URLs, punch-in state, single sign-on and
 * uploads. Asynchronous operations take a Callback, and all of them except createFile and
 * uploadPic also return a CancelToken. Methods declared to throw Throwable instead return their
 * result directly and report failure by throwing. Listeners and observers registered here are how
 * other classes learn of changes; AuthorizationCenter, for example, rereads getCurrentAccount
 * whenever its AccountChangeListener fires.
 */
package com.ximalaya.ting.kid.domain.service;

import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.AgeGroup;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.model.account.RegisterInfo;
import com.ximalaya.ting.kid.domain.model.account.UserId;
import com.ximalaya.ting.kid.domain.model.sso.SsoAuth2AccessToken;
import com.ximalaya.ting.kid.domain.model.sso.SsoAuthInfo;
import com.ximalaya.ting.kid.domain.model.sso.SsoScopeInfo;
import com.ximalaya.ting.kid.domain.model.sso.SsoThirdAppInfo;
import com.ximalaya.ting.kid.domain.model.upload.Upload;
import com.ximalaya.ting.kid.domain.model.upload.UploadToken;
import com.ximalaya.ting.kid.domain.model.userdata.PunchInfo;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.domain.service.listener.ChildrenListener;
import com.ximalaya.ting.kid.domain.service.listener.XiPointListener;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

public interface AccountService extends TingService {

    /**
     * Fixed error code exposed on the interface so callers can compare a failure's code against
     * it.
     */
    int ERROR_CODE_MODIFY_REVIEWING = 108;

    boolean isCurrentAccountVip();

    boolean isCurrentAccountOperator();

    boolean isCurrentAccountPunchable();

    boolean isCurrentAccountAlbumPunchable();

    CancelToken logout(Callback<Void> callback);

    CancelToken loadChildren(Callback<List<Child>> callback);

    CancelToken addChild(Child child, Callback<String> callback);

    CancelToken removeChild(long childId, Callback<Void> callback);

    CancelToken modifyChild(Child child, Callback<Void> callback);

    /**
     * Takes a child id, while getSelectedChild returns a Child. The collection tasks read the
     * selected child at compute time, so a selection made here affects tasks that have not yet
     * run.
     */
    void selectChild(long childId);

    boolean hasLogin();

    void notifyLoginChanged(boolean loggedIn);

    /**
     * AuthorizationCenter registers one listener here during init and has no call to unregister
     * it. It handles onAccountChanged and onAccountStateChanged identically.
     */
    void registerAccountListener(AccountChangeListener listener);

    void unregisterAccountListener(AccountChangeListener listener);

    void notifyAccountStateChanged();

    void updateAccountToken(Account.AccessToken accessToken);

    void updateAccount(Account.BasicInfo basicInfo);

    void update3rdBindInfo(List<Account.ThirdPartyUserInfo> thirdPartyUserInfo, boolean operation);

    void registerChildrenListener(ChildrenListener listener);

    void unregisterChildrenListener(ChildrenListener listener);

    /**
     * AuthorizationCenter calls this once per registered listener on every account or
     * account-state change and passes the result to onVipAuthorizationChanged.
     */
    Account getCurrentAccount();

    UserId getCurrentUserId();

    List<Child> getChildren();

    Child getDefaultChild();

    void addDefaultChild(Child child);

    /**
     * Passed by AddCollectionTask and RemoveCollectionTask to getUserDataService, so their changes
     * land on the child selected when they run.
     */
    Child getSelectedChild();

    String getVipPurchaseUrl();

    String getAppShareUrl();

    String getWithdrawUrl();

    String getCustomerCareUrl();

    String getAccountLogoutUrl();

    String getPasswordRetrieveUrl();

    String getRankShareUrl(int rankType, String rankHexStr);

    String getShareUrl(long albumId, long trackId);

    String getFollowShareUrl(long kidId, long trackId, String trackName, String albumName);

    String getRecordShareUrl(long kidId, long bookId, long followReadingId, String bookName, String customName);

    /**
     * Synchronous, unlike the callback methods; failure is thrown, so callers must catch it or be
     * inside a method that declares throws Throwable, such as a use case's compute.
     */
    RegisterInfo getRegisterInfo() throws Throwable;

    /**
     * Gives the user-data service for a specific child, so per-child data such as collections is
     * reached through the child object rather than the account.
     */
    UserDataService getUserDataService(Child child);

    boolean isPreviewModeEnabled();

    boolean setPreviewModeEnabled(boolean enabled);

    String getTrackShareUrl(long albumId, long trackId);

    String getCourseShareUrl(long courseId);

    /**
     * Like getRegisterInfo, returns directly and signals failure by throwing.
     */
    AgeGroup queryAgeGroup(String code) throws Throwable;

    String getPrivacyPolicySummary();

    String getPrivacyPolicy();

    String getUserProtocol();

    String getUserPrivacyInfoList();

    String getPunch300HomeUrl();

    String getCoursePunchWebPageUrl(long albumId);

    String getChildrenPrivacyPolicy();

    String getThirdPartSdk();

    String getConvertVipUlr();

    String getExampleReportUrl(long albumId);

    String getUgcAlbumShareUrl(long ugcId);

    String getReadRankUrl(long ugcId, long rankId);

    CancelToken refreshAccountState(Callback<Void> callback);

    CancelToken setPassword(String password, Callback<Void> callback);

    CancelToken resetPassword(String oldPassword, String password, Callback<Void> callback);

    CancelToken getUploadFaceToken(File file, Callback<UploadToken> callback);

    /**
     * Has a Callback but returns no CancelToken, so the request cannot be cancelled through this
     * interface.
     */
    void createFile(String type, String name, String size, String md5, String ext, Callback<String> callback);

    CancelToken getXiPoint(Callback<BigDecimal> callback);

    int getPunchState() throws Throwable;

    String getPunchWebPageUrl(long trackId);

    CancelToken doSsoAuth(SsoAuthInfo ssoAuthInfo, List<SsoScopeInfo> scopeInfos, Callback<SsoAuth2AccessToken> callback);

    CancelToken getSsoThirdAppInfo(SsoAuthInfo ssoAuthInfo, Callback<SsoThirdAppInfo> callback);

    CancelToken getSsoScopeInfo(SsoAuthInfo ssoAuthInfo, Callback<List<SsoScopeInfo>> callback);

    /**
     * Also callback-only with no CancelToken, like createFile.
     */
    void uploadPic(String ext, File file, Callback<Upload> callback);

    PunchInfo getPunchInfo(long albumId) throws Throwable;

    /**
     * Observers are registered per album id, and removePunchInfoObserver takes the id too, so
     * callers must keep the id they registered with.
     */
    void addPunchInfoObserver(long albumId, PunchInfoObserver observer);

    void removePunchInfoObserver(long albumId, PunchInfoObserver observer);

    /**
     * Not tied to an album; these observers receive a list of PunchInfo at once.
     */
    void addConditionReachedPunchInfoObserver(ConditionReachedPunchInfoObserver observer);

    void removeConditionReachedPunchInfoObserver(ConditionReachedPunchInfoObserver observer);

    void registerXiPointListener(XiPointListener xiPointListener);

    void unregisterXiPointListener(XiPointListener xiPointListener);

    /**
     * Synchronous and may throw, like getPunchState and getPunchInfo.
     */
    void punch() throws Throwable;

    void recordPunchInfo(long albumId, int itemIndex);

    /**
     * Per-album observer that receives either updated PunchInfo or an error.
     */
    interface PunchInfoObserver {
        void onPunchInfoChanged(PunchInfo punchInfo);

        void onError(Throwable e);
    }

    /**
     * Receives every matching PunchInfo together in one list rather than one call per album.
     */
    interface ConditionReachedPunchInfoObserver {
        void onConditionReachedPunchInfoChanged(List<PunchInfo> punchInfoList);
    }

}
