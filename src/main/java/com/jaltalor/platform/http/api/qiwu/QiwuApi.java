/*
 * Wraps the story-service HTTP endpoints as reactive calls and keeps the sub-account business id
 * that authorizes them. AccountService reads the id from private preferences. When none is stored,
 * it requests one with the device id, saves it and emits it. Client chains that id into the
 * Authorization header of the work-info and chat requests, while the search request is sent
 * without it.
 */
package com.jaltalor.platform.http.api.qiwu;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jaltalor.platform.http.bean.qiwu.BaseEntity;
import com.jaltalor.platform.http.bean.qiwu.ChatInfo;
import com.jaltalor.platform.http.bean.qiwu.SearchWorks;
import com.jaltalor.platform.http.bean.qiwu.SubAuth;
import com.jaltalor.platform.http.bean.qiwu.WorkInfo;
import com.jaltalor.platform.utils.DeviceIdUtil;
import com.jaltalor.platform.utils.AppContext;
import com.jaltalor.rxcore.Observable;
import com.jaltalor.rxcore.functions.Func1;

import app.service.ServiceFactory;
import app.http.annotation.Priority;
import app.http.annotation.Field;
import app.http.annotation.FormEncoded;
import app.http.annotation.GET;
import app.http.annotation.Header;
import app.http.annotation.POST;
import app.http.annotation.Query;

/**
 * Each method maps to one endpoint under the same path prefix. The annotations decide the HTTP
 * method, form encoding, and where each argument goes (header, query or form field). Every
 * response comes wrapped in BaseEntity.
 */
public interface QiwuApi {
    //查询作品信息
    @GET("/miroria-activity/api/v2/qiwu/jy_work_info")
    @Priority
    Observable<BaseEntity<WorkInfo>> queryWorkInfo(
            @Header("Authorization") String token,
            @Query("aipioneer_username") String albumId,
            @Query("work_name") String workName);

    //发送聊天消息
    @POST("/miroria-activity/api/v2/qiwu/chat")
    @FormEncoded
    @Priority
    Observable<BaseEntity<ChatInfo>> chat(@Header("Authorization") String token,
                                          @Field("msg") String msg);

    //请求子帐号授权
    @GET("/miroria-activity/api/v2/qiwu/get_sub_auth")
    @Priority
    Observable<BaseEntity<SubAuth>> reqSubAuth(@Query("business_id") String businessId);

    //搜索作品
    @POST("/miroria-activity/api/v2/qiwu/jy_work_search")
    @FormEncoded
    @Priority
    Observable<BaseEntity<SearchWorks>> searchWorks(@Field("page") int page,
                                                    @Field("page_size") int pageSize);

    /**
     * Holder of the preference file that caches the business id. Callers obtain it through
     * getInstance so they share one cache.
     */
    class AccountService {
        private static AccountService instance;

        private SharedPreferences mPreferences;

        /**
         * The caller computes the value before the observable exists, and the wrapped function
         * only returns it, so every run yields the same object.
         */
        public static <T> Observable<T> createObservable(final T method) {
            return Observable.create(new Func1<Void, T>() {
                @Override
                public T call(Void aVoid) {
                    return method;
                }
            });
        }

        /**
         * Builds an observable whose function throws a RuntimeException carrying exceptionMsg on
         * each call instead of returning a value.
         */
        public static <T> Observable<T> createExceptionObservable(final String exceptionMsg) {
            return Observable.create(new Func1<Void, T>() {
                @Override
                public T call(Void aVoid) {
                    throw new RuntimeException(exceptionMsg);
                }
            });
        }

        /**
         * String-typed form of createObservable, used by getBusinessId for both the cached and the
         * freshly fetched id.
         */
        public static Observable<String> createStringObservable(final String token) {
            return Observable.create(new Func1<Void, String>() {
                @Override
                public String call(Void aVoid) {
                    return token;
                }
            });
        }

        public AccountService(Context context) {
            mPreferences = context.getSharedPreferences("qiwuAccountConfig", Context.MODE_PRIVATE);
        }

        /**
         * Created lazily from the application context on the first call; later calls return the
         * same instance.
         */
        public static AccountService getInstance() {
            if (null == instance) {
                instance = new AccountService(AppContext.getContext());
            }
            return instance;
        }

        /**
         * An empty value and a missing value both count as absent. Example: on first launch the
         * key is missing, so reqSubAuth runs with the device id and the returned id is stored. The
         * next call finds the stored id and emits it without a request.
         */
        public Observable<String> getBusinessId() {
            String businessId = mPreferences.getString("businessId", null);
            if (TextUtils.isEmpty(businessId)) {
                String deviceId = DeviceIdUtil.getInstance(AppContext.getContext()).getDeviceId();
                return ServiceFactory.getQiwuApi().reqSubAuth(deviceId).flatMap(new Func1<BaseEntity<SubAuth>, Observable<String>>() {
                    @Override
                    public Observable<String> call(BaseEntity<SubAuth> entity) {
                        SubAuth subAuth = entity.getData();
                        // Saving before emitting lets later calls take the cached branch. apply
                        // updates the in-memory preferences at once and writes to disk in the
                        // background.
                        mPreferences.edit().putString("businessId", subAuth.getBusinessId()).apply();
                        return createStringObservable(subAuth.getBusinessId());
                    }
                });
            }
            return createStringObservable(businessId);
        }
    }

    /**
     * Static entry points for the story screens. queryWorkInfo and chat first get the sub-account
     * business id and send it as the Authorization header. searchWorks and chat hand on the
     * unwrapped or wrapped payload the story screens observe.
     */
    class Client {

        public static Observable<SearchWorks> searchWorks(int page, int pageSize) {
            return ServiceFactory.getQiwuApi().searchWorks(page, pageSize).flatMap(new Func1<BaseEntity<SearchWorks>, Observable<SearchWorks>>() {
                @Override
                public Observable<SearchWorks> call(BaseEntity<SearchWorks> entity) {
                    return AccountService.createObservable(entity.getData());
                }
            });
        }

        /**
         * workId is sent as the aipioneer_username query. The request is made only after the
         * business id resolves, and that id becomes the Authorization value.
         */
        public static Observable<BaseEntity<WorkInfo>> queryWorkInfo(final String workId, final String workName) {
            return AccountService.getInstance().getBusinessId().flatMap(new Func1<String, Observable<BaseEntity<WorkInfo>>>() {
                @Override
                public Observable<BaseEntity<WorkInfo>> call(String token) {
                    return ServiceFactory.getQiwuApi().queryWorkInfo(token, workId, workName);
                }
            });
        }

        /**
         * Same chaining as queryWorkInfo: when no id is cached, one extra sub-auth request runs
         * before the chat post.
         */
        public static Observable<BaseEntity<ChatInfo>> chat(final String msg) {
            return AccountService.getInstance().getBusinessId().flatMap(new Func1<String, Observable<BaseEntity<ChatInfo>>>() {
                @Override
                public Observable<BaseEntity<ChatInfo>> call(String token) {
                    return ServiceFactory.getQiwuApi().chat(token, msg);
                }
            });
        }
    }
}
