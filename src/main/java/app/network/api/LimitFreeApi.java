/*
 * Declares the two limit-free album endpoints: a form POST that grants a time-limited permission
 * on an album, and a GET that fetches the limit-free activity detail for an album and a user.
 */
package app.network.api;

import com.jaltalor.platform.http.bean.BaseResult;
import com.jaltalor.platform.http.bean.xmlyres.album.LimitFreeAlbumResult;
import com.jaltalor.rxcore.Observable;

import app.http.annotation.Field;
import app.http.annotation.FormEncoded;
import app.http.annotation.GET;
import app.http.annotation.Headers;
import app.http.annotation.POST;
import app.http.annotation.Priority;
import app.http.annotation.Query;

/**
 * The detail GET sends cookie, albumId, uid and isVip as query parameters, not as a Cookie header
 * like the StudyApi calls.
 */
public interface LimitFreeApi {

    /**
     * All six values travel as form fields, and the Content-Type header is also set explicitly
     * alongside the form-encoding annotation. expiry_time is sent as a raw long.
     */
    @POST("openapi-jaltalor/xxm/permission/create")
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @Priority
    @FormEncoded
    Observable<BaseResult> createLimitFreePermission(@Field("user_id") String userId,
                                                     @Field("album_identity_id") String albumIdentityId,
                                                     @Field("source_id") String sourceId,
                                                     @Field("source_type") String sourceType,
                                                     @Field("expiry_time") long expiryTime,
                                                     @Field("activity_id") String activityId);


    /**
     * 查询限免专辑详情
     *
     * @param cookie 用户信息
     * @param albumId 专辑id
     * @param isVip 是否vip
     */
    @GET("api/resource/getXxmLimitFreeActivityAlbum")
    @Priority(1)
    Observable<LimitFreeAlbumResult> getLimitFreeAlbumDetail(@Query("cookie") String cookie,
                                                             @Query("albumId") String albumId,
                                                             @Query("uid") String uid,
                                                             @Query("isVip") boolean isVip);
}
