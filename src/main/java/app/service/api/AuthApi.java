/*
 * Declares login, token, profile, membership and payment endpoints, reached through
 * ServiceFactory.getAuthApi on xxmApiUrl. Most paths are relative. Five name full URLs on another
 * host, and four of those pass the token in a Cookie header rather than as a parameter.
 */
package app.service.api;

import com.jaltalor.platform.http.bean.Membership;
import com.jaltalor.platform.http.bean.auth.AccessTokenData;
import com.jaltalor.platform.http.bean.auth.AccessTokenInfo;
import com.jaltalor.platform.http.bean.auth.FastLoginResult;
import com.jaltalor.platform.http.bean.auth.LoginQrCodeData;
import com.jaltalor.platform.http.bean.auth.PlayHistoryBatchResult;
import com.jaltalor.platform.http.bean.auth.Profile;
import com.jaltalor.platform.http.bean.auth.VerifyCodeInfo;
import com.jaltalor.platform.http.bean.auth.VipBuyState;
import com.jaltalor.platform.http.bean.auth.VipPaymentStatus;
import com.jaltalor.platform.http.bean.auth.VipSignInfo;
import com.jaltalor.platform.http.bean.auth.VipSigningInfo;
import com.jaltalor.platform.http.bean.auth.XxmAlbum;
import com.jaltalor.platform.http.bean.auth.XxmVipInfo;
import com.jaltalor.rxcore.Observable;

import app.http.annotation.Field;
import app.http.annotation.FormEncoded;
import app.http.annotation.GET;
import app.http.annotation.Headers;
import app.http.annotation.Header;
import app.http.annotation.PathParam;
import app.http.annotation.POST;
import app.http.annotation.Priority;
import app.http.annotation.Query;

import java.util.List;

public interface AuthApi {

    /**
     * First step of SMS login: check_uuid and check_code go along with the phone number.
     * loginByVerifyCode then sends the phone with the sms_code.
     */
    @Priority
    @FormEncoded
    @POST("openapi-jaltalor/mobile_login/get_verify_code")
    Observable<VerifyCodeInfo> getVerifyCode(@Field("phone") String phone, @Field("check_uuid") String checkUuid, @Field("check_code") String checkCode);

    @Priority
    @FormEncoded
    @POST("openapi-jaltalor/mobile_login/verify_code")
    Observable<FastLoginResult> loginByVerifyCode(@Field("phone") String phone, @Field("sms_code") String smsCode);

    /**
     * item_type takes an Integer array, so several item types go in one call. uid is sent as a
     * long here, while translateAccessToken takes it as a String.
     */
    @Priority
    @GET("openapi-jaltalor/xxm/vip/item/list")
    Observable<List<Membership>> getVipInfoList(@Query("user_id") long uid, @Query("is_new") boolean isNew, @Query("item_type") Integer[] types);

    /**
     * The skip-cache:true header is fixed on every call to this endpoint.
     */
    @Priority
    @GET("openapi-jaltalor/omp-payment-open-api/benefits/xxm_hardware_side_member/expiry_time")
    @Headers("skip-cache:true")
    Observable<XxmVipInfo> queryXxmVIPInfo(@Query("uid") long uid);

    @Priority
    @GET("api/xxm/xxm_ops/query_album")
    Observable<XxmAlbum> queryXxmAlbum(@Query("album_id") String albumId);

    /**
     * The timestamp becomes a path segment and is sent together with the Cookie token and groupId.
     */
    @Priority(-1)
    @GET("https://m.podcast.example/business-subscription-pay-mobile-web/subscriptionPay/status/{timestamp}")
    Observable<VipPaymentStatus> checkVipPaymentStatus(@Header("Cookie") String token, @PathParam("timestamp") long timestamp, @Query("groupId") String groupId);

    @Priority(-1)
    @GET("https://m.podcast.example/business-user-subscription-mobile-web/userSubscription/findByDomainUserIdGroupId")
    Observable<VipSignInfo> getVipSignInfo(@Header("Cookie") String token, @Query("domain") int domain, @Query("userId") long userId, @Query("groupId") String groupId);

    // 查询签约续费信息
    @Priority(-1)
    @GET("https://m.podcast.example/business-user-subscription-mobile-web/userSubscription/forSignKeep/{timestamp}")
    Observable<VipSigningInfo> getVipSigningInfo(@Header("Cookie") String token, @PathParam("timestamp") long timestamp, @Query("groupId") String groupId);

    @Priority(1)
    @GET("openapi-jaltalor/profile/user_info")
    Observable<Profile> queryProfile(@Query("access_token") String token);

    /**
     * A full URL without a Cookie header; the user is identified only by uid and group.
     */
    @Priority(1)
    @GET("https://m.podcast.example/podcastos-api/openapi-jaltalor/subscriptionPay/findUserIntroductory")
    Observable<VipBuyState> queryVipBuyState(@Query("uid") long uid, @Query("group") String group);

    /**
     * Exchanges a refresh token for AccessTokenData, the same type getSsecureToken returns for a
     * productType and domain.
     */
    @Priority
    @FormEncoded
    @POST("openapi-jaltalor/oauth2/refresh_token")
    Observable<AccessTokenData> getAccessToken(@Field("refresh_token") String refreshToken);

    @Priority
    @GET("openapi-jaltalor/oauth2/secure_access_token")
    Observable<AccessTokenData> getSsecureToken(@Query("productType") String productType, @Query("domain") int domain);

    /**
     * Exchanges form-encoded uid, token and domain for AccessTokenInfo, a different type from the
     * token calls above.
     */
    @Priority(1)
    @FormEncoded
    @POST("openapi-jaltalor/oauth2/v2/authorize")
    Observable<AccessTokenInfo> translateAccessToken(@Field("uid") String uid, @Field("token") String token, @Field("domain") int domain);

    /**
     * A token is sent twice: once as the Cookie header and once, from token2, as the token form
     * field. domain is a long here, while other calls use int.
     */
    @Priority(-1)
    @FormEncoded
    @Headers({"Content-Type:application/x-www-form-urlencoded; charset=utf-8"})
    @POST("https://m.podcast.example/business-subscription-pay-mobile-web/subscriptionPay/repay")
    Observable<Object> repay(@Header("Cookie") String token, @Field("domain") long domain, @Field("token") String token2, @Field("groupId") String groupId);

    /**
     * track_records is sent as one pre-serialized string. The OS type goes out under two field
     * names, client_os_type and clientOsType, each from its own parameter.
     */
    @Priority(1)
    @FormEncoded
    @Headers({"Content-Type:application/x-www-form-urlencoded; charset=utf-8"})
    @POST("openapi-jaltalor/openapi-collector-app/track_batch_records")
    Observable<PlayHistoryBatchResult> trackBatchRecords(@Field("track_records") String trackRecords, @Field("access_token") String accessToken, @Field("third_uid") String thirdUid, @Field("play_domain_type") int playDomainType, @Field("client_os_type") int clientOsType, @Field("clientOsType") int clientOsType1);

    /**
     * Requests a login QR code from string-encoded device, user and pay info plus a nonce and
     * versionCode. QrLoginApi.createQRCode is a separate endpoint on xxmLoginUrl.
     */
    @Priority(1)
    @FormEncoded
    @POST("api/jaltalor/deviceQrCode/createQrCode")
    Observable<LoginQrCodeData> reqQrCode(@Field("deviceInfo") String deviceInfo, @Field("userInfo") String userInfo, @Field("payInfo") String payInfo, @Field("isLogin") boolean isLogin, @Field("action") String action, @Field("productType") String productType, @Field("nonce") String nonce, @Field("versionCode") int versionCode);
}
