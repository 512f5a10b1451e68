/*
 * Implements the account-side service by sending HTTP requests to endpoints that the inherited
 * `service` object resolves, and by delegating all local account state to `AccountManager`. Child
 * and account operations follow one path: build a parameter map (usually tagged with the current
 * uid), call the web client, and in a `ResponseHandler` subclass unpack the wrapper. On success
 * the handler refreshes or saves the children list in the account manager and then fires listener
 * notifications. Per-child `UserDataService` instances are created lazily and kept in a small LRU
 * cache that releases them when they leave it. Punch-progress calls pass straight to a
 * `PunchInfoService`, and most URL getters only return or assemble addresses.
 */
package com.ximalaya.ting.kid.data.web;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.tencent.mmkv.MMKV;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.data.DataStore;
import com.ximalaya.ting.kid.data.UserDataImpl;
import com.ximalaya.ting.kid.data.web.internal.CallCanceller;
import com.ximalaya.ting.kid.data.web.internal.BaseTingService;
import com.ximalaya.ting.kid.data.web.internal.PunchInfoService;
import com.ximalaya.ting.kid.data.web.internal.request.CallTrackingCallback;
import com.ximalaya.ting.kid.data.web.internal.request.HttpRequests;
import com.ximalaya.ting.kid.data.web.internal.request.ResponseHandler;
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient;
import com.ximalaya.ting.kid.data.web.internal.wrapper.AgeGroupInfoWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.BooleanWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.PunchStateWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.SsoAuthWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.VoidWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.XiPointWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.account.ChildOperatorResult;
import com.ximalaya.ting.kid.data.web.internal.wrapper.account.ChildrenWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.account.RegisterInfoWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.upload.FileMakeWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.upload.TokenWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.upload.UploadWrapper;
import com.ximalaya.ting.kid.domain.exception.CodedException;
import com.ximalaya.ting.kid.domain.exception.network.ResponseException;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.AgeGroup;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.model.account.Child.Sex;
import com.ximalaya.ting.kid.domain.model.account.RegisterInfo;
import com.ximalaya.ting.kid.domain.model.account.UserId;
import com.ximalaya.ting.kid.domain.model.sso.SsoAuth2AccessToken;
import com.ximalaya.ting.kid.domain.model.sso.SsoAuthInfo;
import com.ximalaya.ting.kid.domain.model.sso.SsoScopeInfo;
import com.ximalaya.ting.kid.domain.model.sso.SsoThirdAppInfo;
import com.ximalaya.ting.kid.domain.model.upload.Upload;
import com.ximalaya.ting.kid.domain.model.upload.UploadToken;
import com.ximalaya.ting.kid.domain.model.userdata.PunchInfo;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.AccountService.ConditionReachedPunchInfoObserver;
import com.ximalaya.ting.kid.domain.service.AccountService.PunchInfoObserver;
import com.ximalaya.ting.kid.domain.service.TingService.Callback;
import com.ximalaya.ting.kid.domain.service.TingService.CancelToken;
import com.ximalaya.ting.kid.domain.service.UserDataService;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.domain.service.listener.ChildrenListener;
import com.ximalaya.ting.kid.domain.service.listener.XiPointListener;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AccountWebService extends BaseTingService implements AccountService {

    /**
     * Lazily created `UserDataService` for the account as a whole (the null-child case). It is
     * kept for the life of this object and never goes into the LRU cache.
     */
    private UserDataImpl accountDataService;
    /**
     * Per-child `UserDataService` instances keyed by `Child`, so lookups rely on `Child` equality.
     * Reads and writes happen inside synchronized methods of this class.
     */
    private UserDataServiceCache userDataServiceCache;

    /**
     * Owns the logged-in account, the children list, the selected child and all listeners. This
     * class reads and writes that state only through it.
     */
    private AccountManager accountManager;

    private WebServiceClient httpClient;
    /**
     * Local object store built from the environment context; `bindAgeGroups` reads the cached
     * age-group list from it.
     */
    private DataStore dataStore;

    /**
     * Receives `this.service`, so it builds its URLs from the same endpoint set as this class.
     */
    private PunchInfoService punchInfoService;

    public AccountWebService(Context context,
                      WebServiceClient webServiceClient,
                      AccountManager accountManager,
                      MMKV cache) {
        // `super` must run first because it sets up `env` and `service`, which the next lines read
        // to build the data store and the punch service.
        super(webServiceClient.getEnv(), cache);
        this.httpClient = webServiceClient;
        this.dataStore = new DataStore(env.getContext());
        this.punchInfoService = new PunchInfoService(context, accountManager, webServiceClient, this.service);
        this.userDataServiceCache = new UserDataServiceCache();
        this.accountManager = accountManager;
    }

    @Override
    public void notifyLoginChanged(boolean hasLogin) {
        accountManager.notifyLoginChanged(hasLogin);
    }

    /**
     * Blocking call: it runs the GET on the caller's thread and returns the parsed `AgeGroup`, so
     * it must not run on the main thread.
     */
    @Override
    public AgeGroup queryAgeGroup(String birthDay) throws Throwable {
        Map<String, Object> params = new HashMap<>();
        // A null or empty birthday sends no `birthday` parameter at all, rather than an empty one,
        // and leaves the choice to the server.
        if (!TextUtils.isEmpty(birthDay)) {
            params.put("birthday", birthDay);
        }

        Response httpResponse = httpClient.executeGet(service.calculateAgeGroupUrl(), params);
        return new ResponseParser<AgeGroup, AgeGroupInfoWrapper>(httpResponse) {
            @Override
            protected AgeGroup transform(AgeGroupInfoWrapper wrapper) throws Throwable {
                return wrapper.convert();
            }
        }.parse();
    }

    @Override
    public UserId getCurrentUserId() {
        return accountManager.getUserId();
    }

    @Override
    public Account getCurrentAccount() {
        return accountManager.getAccount();
    }

    @Override
    public void updateAccount(Account.BasicInfo basicInfo) {
        accountManager.loginWithBasicInfo(basicInfo);
    }

    /**
     * Uploads the whole file as one raw `application/octet-stream` body. The `token` is placed in
     * the `Authorization` header exactly as given, with no prefix added.
     */
    @Override
    public void uploadPic(String token, File file, Callback<Upload> callback) {
        Request.Builder request = new Request.Builder()
                .url(service.uploadBlockUrl())
                .addHeader("Authorization", token)
                .post(RequestBody.create(MediaType.parse("application/octet-stream"), file));

        httpClient.enqueueRequest(request, new ResponseHandler<Upload, UploadWrapper>(callback) {
            @Override
            protected void handleResult(UploadWrapper uploadWrapper, Callback<Upload> callback) {
                callback.onSuccess(uploadWrapper.convert());
            }
        });
    }

    /**
     * Adds `uid` only when an account exists. When no one is logged in, the map simply lacks the
     * key and the request goes out without it. Synchronized on this instance.
     */
    private synchronized void putCurrentUid(Map<String, Object> map) {
        if (getCurrentAccount() != null) {
            map.put("uid", getCurrentAccount().getId());
        }
    }

    /**
     * Asynchronous. The returned `CancelToken` can abort the request, and the balance reaches the
     * callback as a `BigDecimal` built from the wrapper's `balanceAmount`.
     */
    @Override
    public CancelToken getXiPoint(Callback<BigDecimal> callback) {
        Map<String, Object> map = new HashMap<>();
        putCurrentUid(map);
        // Fixed sub-account type id that the endpoint expects; it is the same on every call.
        map.put("subAccountTypeId", 100);
        return httpClient.getWithParams(service.subAccountUrl(), map, new ResponseHandler<BigDecimal, XiPointWrapper>(callback) {
            @Override
            protected void handleResult(XiPointWrapper xiPointWrapper, Callback<BigDecimal> callback) {
                BigDecimal xiPoint = new BigDecimal(xiPointWrapper.data.balanceAmount);
                callback.onSuccess(xiPoint);
            }
        });
    }

    /**
     * Sends every editable field of the child, identified by `babyId`. `getAgeGroup()` must be
     * non-null because its id is read directly.
     */
    @Override
    public CancelToken modifyChild(Child child, Callback<Void> callback) {
        Map<String, Object> params = new HashMap<>();
        putCurrentUid(params);
        params.put("ageGroupId", child.getAgeGroup().id);
        params.put("birthday", child.getBirthday());
        params.put("logoPic", child.getAvatar());
        params.put("nickName", child.getName());
        params.put("babyId", child.getId());
        // Maps the sex enum to the wire code: Unknown gives 0, Male gives 1, and any other value
        // gives 2. For example, a female child is sent as `sex=2`.
        params.put("sex", child.getSex() == Sex.Unknown ? 0 : child.getSex() == Sex.Male ? 1 : 2);

        return httpClient.postMap(service.modifyAccountUrl(), params, new ResponseHandler<Void, ChildOperatorResult>(callback) {
            @Override
            protected void handleResult(ChildOperatorResult result, Callback<Void> callback) {
                // `ret` 0 means the server accepted the change. Any other code becomes a
                // `ResponseException` carrying that code.
                if (result.ret == 0) {
                    // Re-fetches the children synchronously inside the handler, before
                    // `onSuccess`. By the time the caller hears of success, the account manager
                    // already holds the edited child.
                    refreshChildren();
                    callback.onSuccess(null);
                } else {
                    callback.onError(new ResponseException(result.ret));
                }
            }
        });
    }

    @Override
    public void registerXiPointListener(XiPointListener xiPointListener) {
        accountManager.addXiPointListener(xiPointListener);
    }

    @Override
    public void unregisterXiPointListener(XiPointListener xiPointListener) {
        accountManager.removeXiPointListener(xiPointListener);
    }

    @Override
    public void update3rdBindInfo(List<Account.ThirdPartyUserInfo> thirdPartyUserInfoList, boolean remove) {
        accountManager.updateBindStatus(thirdPartyUserInfoList, remove);
    }

    /**
     * Re-reads the parent's account flags from the children endpoint without touching the stored
     * children list. Unlike the other callers, this method accepts a null callback.
     */
    @Override
    public CancelToken refreshAccountState(Callback<Void> callback) {
        // When logged out it fails at once with an `IllegalStateException` and returns null
        // instead of a token. Callers must handle a null `CancelToken`.
        if (!hasLogin()) {
            if (callback != null) {
                callback.onError(new IllegalStateException());
            }
            return null;
        }

        Map<String, Object> params = new HashMap<>();
        putCurrentUid(params);
        // `unicom=1` is sent on every children-endpoint request in this class (here, in
        // `loadChildren` and in `refreshChildren`).
        params.put("unicom", "1");

        return httpClient.getWithParams(service.getChildrenUrl(), params, new ResponseHandler<Void, ChildrenWrapper>(callback) {
            @Override
            protected void handleResult(ChildrenWrapper wrapper, Callback<Void> callback) {
                if (wrapper.ret == 0) {
                    try {
                        // The parent block is optional. Without it only the notification fires,
                        // and the account keeps its previous VIP and operator flags.
                        if (wrapper.data.parent != null) {
                            applyParentInfo(getCurrentAccount(), wrapper);
                        }
                        notifyAccountStateChanged();
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    } catch (Exception e) {
                        Logger2.d(ResponseHandler.tag, e);
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                } else if (callback != null) {
                    callback.onError(new ResponseException(wrapper.ret));
                }
            }
        });
    }

    /**
     * Asynchronous counterpart of `refreshChildren` that also notifies listeners and hands the
     * converted list to the callback. Here the callback must be non-null.
     */
    @Override
    public CancelToken loadChildren(Callback<List<Child>> callback) {
        Map<String, Object> params = new HashMap<>();
        putCurrentUid(params);
        params.put("unicom", "1");

        return httpClient.getWithParams(service.getChildrenUrl(), params, new ResponseHandler<List<Child>, ChildrenWrapper>(callback) {
            @Override
            protected void handleResult(ChildrenWrapper wrapper, Callback<List<Child>> callback) {
                if (wrapper.ret == 0) {
                    try {
                        // Converts first so that a malformed child list fails before any account
                        // or children state is changed.
                        List<Child> children = BaseWrapper.bulkConvert(wrapper.data.children);
                        if (wrapper.data.parent != null) {
                            applyParentInfo(getCurrentAccount(), wrapper);
                        }
                        // The order matters. Age groups are bound before the list is saved, so
                        // stored children point at the cached `AgeGroup` objects, and listeners
                        // are notified only after the save.
                        bindAgeGroups(children);
                        saveChildren(children);
                        notifyAccountStateChanged();
                        callback.onSuccess(children);
                    } catch (Exception e) {
                        Logger2.d(ResponseHandler.tag, e);
                        // Both failure paths report only the server's `msg` text wrapped in a
                        // plain `Throwable`, so the original exception and the `ret` code are not
                        // passed on.
                        callback.onError(new Throwable(wrapper.msg));
                    }
                } else {
                    callback.onError(new Throwable(wrapper.msg));
                }
            }
        });
    }

    @Override
    public void notifyAccountStateChanged() {
        accountManager.notifyAccountStateChanged();
    }

    /**
     * Returns one shared service per key. A null child maps to the single account-level instance,
     * and any other child maps to its cache entry, which is created on first request.
     */
    @Override
    public synchronized UserDataService getUserDataService(Child child) {
        Logger2.d(tag, "getUserDataService:" + child);
        if (child == null) {
            if (accountDataService == null) {
                // Captures the account current at creation time. Later calls return this same
                // instance even if the account changes, until something replaces the field.
                accountDataService = new UserDataImpl(env, httpClient, dataStore, getCurrentAccount(), child, cache);
            }
            return accountDataService;
        } else {
            // A child evicted from the five-slot cache, or removed from it, gets a fresh
            // `UserDataImpl` here on its next request; the old one was released.
            UserDataService cachedUserDataService = userDataServiceCache.get(child);
            if (cachedUserDataService == null) {
                cachedUserDataService = new UserDataImpl(env, httpClient, dataStore, getCurrentAccount(), child, cache);
                userDataServiceCache.put(child, cachedUserDataService);
            }
            return cachedUserDataService;
        }

    }

    /**
     * Clears the stored data of the child's service and then drops it from the cache. Removing it
     * triggers `entryRemoved`, which releases it.
     */
    private synchronized void clearChildData(Child child) {
        try {
            // For a child not in the cache, this first creates and caches a service just to clear
            // it, and the next line removes it again.
            this.getUserDataService(child).clearData();
            // A null child clears the account-level service but keeps it in its field, since only
            // the cache supports removal.
            if (child != null) {
                userDataServiceCache.remove(child);
            }
        } catch (Exception e) {
            // Failures are only logged, so a failed clear never stops `removeChild` from reporting
            // success.
            Logger2.d(tag, e);
        }
    }

    @Override
    public CancelToken removeChild(long childId, Callback<Void> callback) {
        Map<String, Object> params = new HashMap<>();
        putCurrentUid(params);
        params.put("babyId", childId);

        return httpClient.postMap(service.deleteAccountUrl(), params, new ResponseHandler<Void, ChildOperatorResult>(callback) {
            @Override
            protected void handleResult(ChildOperatorResult result, Callback<Void> callback) {
                if (result.ret == 0) {

                    // Builds a probe `Child` that carries only the id. Removing it from the list
                    // and using it as a cache key work only if `Child` equality matches on id
                    // alone.
                    Child c = new Child().setId(childId);
                    // Mutates the list returned by the account manager in place and then saves it
                    // back, so the next line persists the shortened list.
                    getChildren().remove(c);
                    saveChildren(getChildren());
                    notifyAccountStateChanged();
                    // Child data is cleared after listeners hear of the removal, and before the
                    // caller's `onSuccess`.
                    clearChildData(c);
                    callback.onSuccess(null);
                } else {
                    callback.onError(new ResponseException(result.ret));
                }
            }
        });
    }

    /**
     * Creates a child on the server and, on success, selects it. The callback receives the
     * server's optional toast text, or null when there is none.
     */
    @Override
    public CancelToken addChild(Child child, Callback<String> callback) {
        Map<String, Object> params = new HashMap<>();
        putCurrentUid(params);
        params.put("ageGroupId", child.getAgeGroup().id);
        params.put("birthday", child.getBirthday());
        params.put("logoPic", child.getAvatar());
        params.put("nickName", child.getName());
        // `source` and `send7DaysAuto` are fixed for every creation from this client; the other
        // fields come from the child as in `modifyChild`.
        params.put("source", 1);
        params.put("sex", child.getSex() == Sex.Unknown ? 0 : child.getSex() == Sex.Male ? 1 : 2);
        params.put("send7DaysAuto", false);

        return httpClient.postMap(service.createAccountUrl(), params, new ResponseHandler<String, ChildOperatorResult>(callback) {
            @Override
            protected void handleResult(ChildOperatorResult result, Callback<String> callback) {
                if (result.ret == 0) {
                    // Synchronous refresh so that the newly created child is in the local list
                    // before the code below looks for it.
                    refreshChildren();
                    if (getChildren() != null) {
                        // Finds the new child by name in the refreshed list, because the create
                        // response carries no id here. If the refresh failed, no match is found.
                        Child selectedChild = resolveChild(child);
                        if (selectedChild != null) {
                            // Selecting the child goes through the account manager. Only the
                            // fallback branch calls `notifyAccountStateChanged` directly.
                            selectChild(selectedChild.getId());
                        } else {
                            notifyAccountStateChanged();
                        }
                    }
                    // When `getChildren()` is null, nothing is selected or notified, yet the
                    // caller still gets success, since the server did create the child.
                    callback.onSuccess(result.data == null ? null : result.data.toastMessage);
                } else {
                    // Unlike `modifyChild`, this error keeps the server's message as well as its
                    // code.
                    callback.onError(new ResponseException(result.ret, result.msg));
                }
            }
        });
    }

    /**
     * Hands the caller's callback to the account manager's local logout, under this object's lock.
     */
    private synchronized void setLogoutCallback(Callback<Void> callback) {
        accountManager.logout(callback);
    }

    /**
     * Copies the parent's membership and operator fields onto the account. Both `account` and
     * `wrapper.data.parent.privileges` are dereferenced directly, so both must be non-null.
     */
    private void applyParentInfo(Account account, ChildrenWrapper wrapper) {
        account.setVipType(wrapper.data.parent.vipType);
        account.setVipRank(wrapper.data.parent.vipRank);
        account.setProfile(wrapper.data.parent.profile);
        account.setOperator(wrapper.data.parent.privileges.openAccount);
        // The server sends these two flags as integers; only 1 counts as true. For example,
        // `isSignCashBackUser` 1 gives true, and 0 or 2 give false.
        account.setPunch300Account(wrapper.data.parent.isSignCashBackUser == 1);
        account.setUnicomFreeFlowAccount(wrapper.data.parent.isUniComVip == 1);
        account.setExpiryTime(wrapper.data.parent.expiryTime);
        account.setHasFirstMonthDiscount(wrapper.data.parent.hasFirstMonthDiscount);
    }

    private void saveChildren(List<Child> children) {
        accountManager.setChildren(children);
    }

    @Override
    public Child getSelectedChild() {
        return accountManager.getSelectedChild();
    }

    private Child resolveChild(Child child) {
        return accountManager.findChildByName(child);
    }

    /**
     * Replaces each child's age group with the cached `AgeGroup` object that has the same `newId`,
     * so that children share the fuller cached definitions.
     */
    private void bindAgeGroups(List<Child> children) {
        // An empty or null list returns before the data store is read.
        if (children == null || children.size() == 0) {
            return;
        }
        try {
            // Reads the list stored under `age_groups`. If it is absent or of another type, the
            // resulting exception is caught below and the children keep the age groups the server
            // sent.
            List<AgeGroup> groups = (List<AgeGroup>) dataStore.getObject("age_groups");
            for (Child child : children) {
                for (AgeGroup optionInfo : groups) {
                    // The first cached group with a matching `newId` wins. A child with no match
                    // keeps its own group, and a child with a null age group throws, which ends
                    // binding for the remaining children.
                    if (optionInfo.newId.equals(child.getAgeGroup().newId)) {
                        child.setAgeGroup(optionInfo);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger2.d(tag, e);
        }
    }

    /**
     * Blocking fetch of the children list that saves it and updates the parent info but notifies
     * no listeners; callers decide whether to notify. All failures are only logged.
     */
    private void refreshChildren() {
        try {
            Map<String, Object> params = new HashMap<>();
            putCurrentUid(params);
            params.put("unicom", "1");

            Response httpResponse = httpClient.executeGet(service.getChildrenUrl(), params);
            // Parses the body directly with the shared Gson instance and does not check `ret`. An
            // error response usually lacks `data`, which throws on the next line and is caught
            // below.
            ChildrenWrapper wrapper = ResponseHandler.gson.fromJson(httpResponse.body().string(), ChildrenWrapper.class);
            List<Child> children = BaseWrapper.bulkConvert(wrapper.data.children);
            if (wrapper.data.parent != null) {
                applyParentInfo(getCurrentAccount(), wrapper);
            }
            bindAgeGroups(children);
            saveChildren(children);
        } catch (Exception e) {
            Logger2.d(tag, e);
        }
    }

    /**
     * Logs out locally straight away and sends the server logout as a request whose result is only
     * logged. Local state never waits for the server.
     */
    @Override
    public synchronized CancelToken logout(Callback<Void> callback) {
        // The returned canceller stops only this server request; by the time it could be used, the
        // local logout below has already run.
        CallCanceller canceller = httpClient.get(service.logoutUrl(), new CallTrackingCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.v("AccSerTAG", "logout() failure.", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.v("AccSerTAG", "logout() success.");
            }
        });
        // The local logout runs before the login-changed notification, so listeners that react to
        // `false` see an account that is already logged out.
        setLogoutCallback(callback);
        accountManager.notifyLoginChanged(false);
        return canceller;
    }

    @Override
    public void registerAccountListener(AccountChangeListener accountChangeListener) {
        accountManager.addAccountListener(accountChangeListener);
    }

    @Override
    public void unregisterAccountListener(AccountChangeListener accountChangeListener) {
        accountManager.removeAccountListener(accountChangeListener);
    }

    @Override
    public void registerChildrenListener(ChildrenListener childrenListener) {
        accountManager.addChildrenListener(childrenListener);
    }

    @Override
    public void unregisterChildrenListener(ChildrenListener childrenListener) {
        accountManager.removeChildrenListener(childrenListener);
    }

    @Override
    public void selectChild(long id) {
        accountManager.selectChild(id);
    }

    @Override
    public List<Child> getChildren() {
        return accountManager.getChildren();
    }

    /**
     * Blocking sign-in request with an empty body. The parsed `Boolean` is discarded, and the
     * method returns normally once parsing completes.
     */
    @Override
    public void punch() throws Throwable {
        Map<String, Object> params = new HashMap<>();
        Response httpResponse = httpClient.executePostMap(service.signCashBackUrl(), params);
        new ResponseParser<Boolean, BooleanWrapper>(httpResponse) {
            @Override
            protected Boolean transform(BooleanWrapper wrapper) {
                return wrapper.data;
            }
        }.parse();
    }

    /**
     * Blocking. Returns the raw integer `signStatus` from the server without mapping it to any
     * other value.
     */
    @Override
    public int getPunchState() throws Throwable {
        Map<String, Object> params = new HashMap<>();
        Response httpResponse = httpClient.executeGet(service.signCashBackTodayHasSignUrl(), params);
        return new ResponseParser<Integer, PunchStateWrapper>(httpResponse) {
            @Override
            protected Integer transform(PunchStateWrapper wrapper) {
                return wrapper.data.signStatus;
            }
        }.parse();
    }

    @Override
    public boolean isCurrentAccountOperator() {
        return accountManager.isOperator();
    }

    @Override
    public boolean isCurrentAccountVip() {
        // With no logged-in account this returns false instead of throwing.
        Account account = getCurrentAccount();
        return account != null && account.isVip();
    }

    /**
     * Joins the scope names with commas and strips the trailing comma. For example, `read` and
     * `write` give `read,write,`, which becomes `read,write`.
     */
    private String joinScopes(List<SsoScopeInfo> scopes) {
        if (scopes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (SsoScopeInfo scopeInfo : scopes) {
            sb.append(scopeInfo.getScope()).append(",");
        }
        String result = sb.toString();
        // An empty list gives an empty builder, so `""` is returned unchanged and no character is
        // stripped. A null list has already returned null.
        return TextUtils.isEmpty(result) ? result : result.substring(0, result.length() - 1);
    }

    /**
     * Asks the server for an OAuth-style token on behalf of another app, using the logged-in
     * account's credentials. With no account it reports error -1 and returns null.
     */
    @Override
    public synchronized CancelToken doSsoAuth(SsoAuthInfo ssoAuthInfo, List<SsoScopeInfo> scopes, Callback<SsoAuth2AccessToken> callback) {

        if (getCurrentAccount() == null) {
            callback.onError(new CodedException(-1, "no login account!"));
            return null;
        }

        Map<String, String> params = new HashMap<>();
        params.put("response_type", "code");
        params.put("client_id", ssoAuthInfo.getAppKey());
        params.put("redirect_uri", ssoAuthInfo.getRedirectUrl());
        // This form post uses a map of strings, so the OS type goes as the text "2"; the GET
        // requests below send it as the integer 2.
        params.put("client_os_type", "2");
        params.put("pack_id", ssoAuthInfo.getPackageId());
        params.put("device_id", ssoAuthInfo.getDeviceId());
        // Ties the request to the current login by joining the account id and its access token
        // with `&`. For example, id 42 and token `abc` give `42&abc`.
        params.put("sso_code", String.valueOf(getCurrentAccount().getId()) + "&" + getCurrentAccount().getBasicInfo().token);
        params.put("scope", joinScopes(scopes));

        return httpClient.postForm(service.authorizeUrl(), params, new ResponseHandler<SsoAuth2AccessToken, SsoAuthWrapper>(callback) {
            @Override
            protected void handleResult(SsoAuthWrapper wrapper, Callback<SsoAuth2AccessToken> callback) {

                // Copies the wrapper's fields into the domain token and turns the numeric
                // `expires_in` and `uid` into strings.
                SsoAuth2AccessToken token = new SsoAuth2AccessToken();
                token.setDeviceId(wrapper.device_id);
                token.setExpiresIn(String.valueOf(wrapper.expires_in));
                token.setRefreshToken(wrapper.refresh_token);
                token.setToken(wrapper.access_token);
                token.setUid(String.valueOf(wrapper.uid));
                token.setScope(wrapper.scope);
                callback.onSuccess(token);
            }
        });
    }

    @Override
    public CancelToken getSsoScopeInfo(SsoAuthInfo ssoAuthInfo, Callback<List<SsoScopeInfo>> callback) {

        if (getCurrentAccount() == null) {
            callback.onError(new CodedException(-1, "no login account!"));
            return null;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("response_type", "code");
        params.put("client_id", ssoAuthInfo.getAppKey());
        params.put("redirect_uri", ssoAuthInfo.getRedirectUrl());
        params.put("client_os_type", 2);
        params.put("pack_id", ssoAuthInfo.getPackageId());
        params.put("device_id", ssoAuthInfo.getDeviceId());

        // The endpoint returns a bare JSON array and no wrapper object, so the handler is typed on
        // `SsoScopeInfo[]` directly.
        return httpClient.getWithParams(service.oauthAuthScopesUrl(), params, new ResponseHandler<List<SsoScopeInfo>, SsoScopeInfo[]>(callback) {

            @Override
            protected Class<SsoScopeInfo[]> getWrapperClass() {
                return SsoScopeInfo[].class;
            }

            @Override
            protected void handleResult(SsoScopeInfo[] infos, Callback<List<SsoScopeInfo>> callback) {
                List<SsoScopeInfo> list = new ArrayList<>();
                // A null array yields an empty list, so the callback never receives null.
                if (infos != null) {
                    for (SsoScopeInfo info : infos) {
                        list.add(info);
                    }
                }
                callback.onSuccess(list);
            }
        });

    }

    @Override
    public synchronized CancelToken getSsoThirdAppInfo(SsoAuthInfo ssoAuthInfo, Callback<SsoThirdAppInfo> callback) {

        if (getCurrentAccount() == null) {
            callback.onError(new CodedException(-1, "no login account!"));
            return null;
        }

        Map<String, Object> params = new HashMap<>();
        // Uses `response_type=token` here, where the scope query uses `code`; the other parameters
        // match.
        params.put("response_type", "token");
        params.put("client_id", ssoAuthInfo.getAppKey());
        params.put("redirect_uri", ssoAuthInfo.getRedirectUrl());
        params.put("client_os_type", 2);
        params.put("pack_id", ssoAuthInfo.getPackageId());
        params.put("device_id", ssoAuthInfo.getDeviceId());

        // The response body deserializes straight into the domain model and is passed through
        // unchanged.
        return httpClient.getWithParams(service.oauthAppInfoUrl(), params, new ResponseHandler<SsoThirdAppInfo, SsoThirdAppInfo>(callback) {

            @Override
            protected void handleResult(SsoThirdAppInfo info, Callback<SsoThirdAppInfo> callback) {
                callback.onSuccess(info);
            }
        });

    }

    /**
     * Completes an upload by asking the upload server to assemble a file from the block contexts
     * in `ctxLis`. The callback receives the resulting file URL.
     */
    @Override
    public void createFile(String ctxLis, String ip, String token, String bucketName, String fileKey, Callback<String> callback) {
        // `uploadFileUrl()` is a format string whose first two placeholders take the bucket name
        // and the file key, in that order.
        String url = String.format(service.uploadFileUrl(), bucketName, fileKey);

        // The body is the literal form `ctxLis=<value>`, sent as plain text and encoded with the
        // platform's default charset by `getBytes()`.
        ctxLis = "ctxLis=" + ctxLis;
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), ctxLis.getBytes());
        Request.Builder request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "text/plain")
                .addHeader("Authorization", token)
                .addHeader("x-clamper-server-ip", ip)
                .post(requestBody);

        httpClient.enqueueRequest(request, new ResponseHandler<String, FileMakeWrapper>(callback) {
            @Override
            protected void handleResult(FileMakeWrapper wrapper, Callback<String> callback) {
                callback.onSuccess(wrapper.fileUrl);
            }
        });
    }

    @Override
    public CancelToken getUploadFaceToken(File file, Callback<UploadToken> callback) {
        Map<String, Object> params = new HashMap<>();
        String fileName = file.getName();
        // Strips only the last extension. For example, `face.v2.jpg` becomes `face.v2`, a name
        // without a dot is sent unchanged, and `.jpg` becomes an empty string.
        params.put("fileName", fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName);
        params.put("fileSize", file.length());
        params.put("uploadType", "face");
        // The same parameters go both into the URL query and, on the next line, into the POST
        // body.
        String url = HttpRequests.buildUrlWithQuery(service.uploadTokenUrl(), params);

        return httpClient.postMap(url, params, new ResponseHandler<UploadToken, TokenWrapper>(callback) {
            @Override
            protected void handleResult(TokenWrapper wrapper, Callback<UploadToken> callback) {
                callback.onSuccess(wrapper.convert());
            }
        });
    }

    /**
     * The six punch-info methods below pass straight to `PunchInfoService`, which keeps the
     * observers and the recorded durations.
     */
    @Override
    public void addPunchInfoObserver(long trackId, PunchInfoObserver observer) {
        punchInfoService.addPunchInfoObserverPublic(trackId, observer);
    }

    @Override
    public void removePunchInfoObserver(long trackId, PunchInfoObserver observer) {
        punchInfoService.removePunchInfoObserverPublic(trackId, observer);
    }

    @Override
    public void recordPunchInfo(long trackId, int second) {
        punchInfoService.recordPunchDuration(trackId, second);
    }

    @Override
    public PunchInfo getPunchInfo(long trackId) throws Throwable {
        return punchInfoService.getPunchInfo(trackId);
    }

    @Override
    public void addConditionReachedPunchInfoObserver(ConditionReachedPunchInfoObserver observer) {
        punchInfoService.addConditionReachedObserverPublic(observer);
    }

    @Override
    public void removeConditionReachedPunchInfoObserver(ConditionReachedPunchInfoObserver observer) {
        punchInfoService.removeConditionReachedObserverPublic(observer);
    }

    @Override
    public void addDefaultChild(Child child) {
        accountManager.setDefaultChild(child);
    }

    @Override
    public Child getDefaultChild() {
        return accountManager.getDefaultChild();
    }

    @Override
    public boolean isCurrentAccountPunchable() {
        return accountManager.isPunch300Account();
    }

    @Override
    public void updateAccountToken(Account.AccessToken accessToken) {
        accountManager.updateAccessToken(accessToken);
    }

    @Override
    public boolean isPreviewModeEnabled() {
        return accountManager.isPreviewModeEnabled();
    }

    @Override
    public boolean setPreviewModeEnabled(boolean enabled) {
        return accountManager.setPreviewMode(enabled);
    }

    /**
     * Blocking. Sends the GET with a null parameter map and returns only the top-picture part of
     * the register data.
     */
    @Override
    public RegisterInfo getRegisterInfo() throws Throwable {
        Response httpResponse = httpClient.executeGet(service.queryDeviceRegisterInfoUrl(), null);
        return new ResponseParser<RegisterInfo, RegisterInfoWrapper>(httpResponse) {
            @Override
            protected RegisterInfo transform(RegisterInfoWrapper wrapper) {
                return wrapper.getData().getTopPicture();
            }
        }.parse();
    }

    @Override
    public boolean hasLogin() {
        return accountManager.isLoggedIn();
    }

    @Override
    public String getShareUrl(long albumId, long trackId) {
        return service.shareAlbumUrl(albumId, trackId);
    }

    @Override
    public String getCustomerCareUrl() {
        return service.customServerUrl();
    }

    @Override
    public String getPasswordRetrieveUrl() {
        return service.forgetPasswordUrl();
    }

    /**
     * Sets a password for the current account. Like `resetPassword`, it shares `postPassword` for
     * sending and handling the result.
     */
    @Override
    public CancelToken setPassword(String password, Callback<Void> callback) {
        Map<String, Object> params = new HashMap<>();
        putCurrentUid(params);
        params.put("password", password);
        return postPassword(service.setPasswordUrl(), params, callback);
    }

    @Override
    public CancelToken resetPassword(String oldPassword, String password, Callback<Void> callback) {
        Map<String, Object> params = new HashMap<>();
        putCurrentUid(params);
        params.put("oldPassword", oldPassword);
        params.put("password", password);
        return postPassword(service.resetPasswordUrl(), params, callback);
    }

    /**
     * Posts the map and maps `ret` 0 to success and any other code to a `ResponseException` with
     * that code.
     */
    private CancelToken postPassword(String url, Map<String, Object> params, Callback<Void> callback) {
        return httpClient.postMap(url, params, new ResponseHandler<Void, VoidWrapper>(callback) {
            @Override
            protected void handleResult(VoidWrapper result, Callback<Void> callback) {
                if (result.ret == 0) {
                    callback.onSuccess(null);
                } else {
                    callback.onError(new ResponseException(result.ret));
                }
            }
        });
    }

    @Override
    public String getVipPurchaseUrl() {
        return service.vipUrl();
    }

    @Override
    public String getAppShareUrl() {
        return service.mkidsHostUrl();
    }

    @Override
    public String getThirdPartSdk() {
        return service.thirdPartySdkPolicyUrl();
    }

    @Override
    public String getPrivacyPolicy() {
        return service.privacyPolicyUrl();
    }

    @Override
    public String getPrivacyPolicySummary() {
        return service.tingPolicyAbstractUrl();
    }

    @Override
    public String getUserProtocol() {
        return service.userPrivacyUrl();
    }

    @Override
    public String getChildrenPrivacyPolicy() {
        return service.childrenPrivacyUrl();
    }

    @Override
    public String getUserPrivacyInfoList() {
        return service.activityListUrl();
    }

    /**
     * Builds a record share link on the shared base URL. `shareType` 2 marks record and follow
     * shares; track shares use 1.
     */
    @Override
    public String getRecordShareUrl(long trackId, long albumId, long recordId, String followerName, String followerAvatar) {
        Map<String, Object> params = new HashMap<>();
        params.put("trackId", trackId);
        params.put("recordId", recordId);
        params.put("shareType", 2);
        params.put("name", followerName);
        params.put("avatar", followerAvatar);
        params.put("albumId", albumId);
        return HttpRequests.appendQueryParams(service.getShareBaseUrl(), params);
    }

    @Override
    public String getTrackShareUrl(long albumId, long trackId) {
        // Track shares carry only the album and track ids with `shareType` 1.
        Map<String, Object> params = new HashMap<>();
        params.put("albumId", albumId);
        params.put("trackId", trackId);
        params.put("shareType", 1);
        return HttpRequests.appendQueryParams(service.getShareBaseUrl(), params);
    }

    @Override
    public String getRankShareUrl(int albumId, String userName) {
        return service.shareRankListUrl(albumId, userName);
    }

    @Override
    public String getCoursePunchWebPageUrl(long albumId) {
        return service.coursePunchUrl(albumId);
    }

    @Override
    public String getPunchWebPageUrl(long albumId) {
        return service.albumPunchUrl(albumId);
    }

    @Override
    public String getFollowShareUrl(long trackId, long albumId, String followerName, String followerAvatar) {
        // The same as the record share link but without `recordId`.
        Map<String, Object> params = new HashMap<>();
        params.put("trackId", trackId);
        params.put("shareType", 2);
        params.put("name", followerName);
        params.put("avatar", followerAvatar);
        params.put("albumId", albumId);
        return HttpRequests.appendQueryParams(service.getShareBaseUrl(), params);
    }

    @Override
    public String getExampleReportUrl(long albumId) {
        return service.courseReportUrl(albumId);
    }

    @Override
    public String getConvertVipUlr() {
        return service.exchangeVipUrl();
    }

    @Override
    public String getWithdrawUrl() {
        return service.purseUrl();
    }

    @Override
    public String getUgcAlbumShareUrl(long albumId) {
        return service.outsideReadShareUrl(albumId);
    }

    @Override
    public String getPunch300HomeUrl() {
        return service.taskListUrl();
    }

    @Override
    public String getReadRankUrl(long albumId, long recordId) {
        Map<String, Object> params = new HashMap<>();
        params.put("albumId", albumId);
        params.put("recordId", recordId);
        // This link goes through `buildUrlWithQuery`, whereas the share links above use
        // `appendQueryParams` on their base URL.
        return HttpRequests.buildUrlWithQuery(service.speakRankUrl(), params);
    }

    @Override
    public String getAccountLogoutUrl() {
        return service.cancellationUrl();
    }

    @Override
    public String getCourseShareUrl(long courseId) {
        return service.shareVideoUrl(courseId);
    }

    @Override
    public boolean isCurrentAccountAlbumPunchable() {
        return accountManager.hasAlbumSignCashBack();
    }

    /**
     * LRU cache holding at most five child services. Each entry counts as one, since `sizeOf` is
     * not overridden.
     */
    public static class UserDataServiceCache extends LruCache<Child, UserDataService> {

        public UserDataServiceCache() {
            // The capacity of five is counted in entries. A sixth distinct child evicts the least
            // recently used one.
            super(5);
        }

        @Override
        protected void entryRemoved(boolean evicted, Child key, UserDataService oldValue, UserDataService newValue) {
            oldValue.release();
        }

    }
}
