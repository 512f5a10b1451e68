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

import app.http.annotation.Field2;
import app.http.annotation.FormEncoded;
import app.http.annotation.GET;
import app.http.annotation.Headers2;
import app.http.annotation.Header;
import app.http.annotation.PathParam;
import app.http.annotation.POST;
import app.http.annotation.Priority2;
import app.http.annotation.Query2;

import java.util.List;

/**
 * ServiceFactory creates this with ApiUrls.xxmApiUrl as the base. Entries given a full https URL
 * name their own host instead.
 */
public interface AuthApi {

    @Priority2
    @FormEncoded
    @POST("openapi-jaltalor/mobile_login/get_verify_code")
    Observable<VerifyCodeInfo> getVerifyCode(@Field2("phone") String str, @Field2("check_uuid") String str2, @Field2("check_code") String str3);

    @Priority2
    @FormEncoded
    @POST("openapi-jaltalor/mobile_login/verify_code")
    Observable<FastLoginResult> loginByVerifyCode(@Field2("phone") String str, @Field2("sms_code") String str2);

    @Priority2
    @GET("openapi-jaltalor/xxm/vip/item/list")
    Observable<List<Membership>> getVipInfoList(@Query2("user_id") long uid, @Query2("is_new") boolean isNew, @Query2("item_type") Integer[] types);

    /**
     * Only this call carries the extra header skip-cache:true.
     */
    @Priority2
    @GET("openapi-jaltalor/omp-payment-open-api/benefits/xxm_hardware_side_member/expiry_time")
    @Headers2("skip-cache:true")
    Observable<XxmVipInfo> queryXxmVIPInfo(@Query2("uid") long uid);

    @Priority2
    @GET("api/xxm/xxm_ops/query_album")
    Observable<XxmAlbum> queryXxmAlbum(@Query2("album_id") String str);

    /**
     * The timestamp sits in the path, so each call has its own URL and its own cache entry.
     */
    @Priority2(-1)
    @GET("https://m.podcast.example/business-subscription-pay-mobile-web/subscriptionPay/status/{timestamp}")
    Observable<VipPaymentStatus> checkVipPaymentStatus(@Header("Cookie") String token, @PathParam("timestamp") long timestamp, @Query2("groupId") String groupId);

    /**
     * The token is sent as the whole Cookie header, not as a query parameter.
     */
    @Priority2(-1)
    @GET("https://m.podcast.example/business-user-subscription-mobile-web/userSubscription/findByDomainUserIdGroupId")
    Observable<VipSignInfo> getVipSignInfo(@Header("Cookie") String token, @Query2("domain") int domain, @Query2("userId") long userId, @Query2("groupId") String groupId);

    // 查询签约续费信息
    @Priority2(-1)
    @GET("https://m.podcast.example/business-user-subscription-mobile-web/userSubscription/forSignKeep/{timestamp}")
    Observable<VipSigningInfo> getVipSigningInfo(@Header("Cookie") String token, @PathParam("timestamp") long timestamp, @Query2("groupId") String groupId);

    /**
     * access_token is sent as a query parameter, so it appears in the URL.
     */
    @Priority2(1)
    @GET("openapi-jaltalor/profile/user_info")
    Observable<Profile> queryProfile(@Query2("access_token") String token);

    @Priority2(1)
    @GET("https://m.podcast.example/podcastos-api/openapi-jaltalor/subscriptionPay/findUserIntroductory")
    Observable<VipBuyState> queryVipBuyState(@Query2("uid") long uid, @Query2("group") String group);

    @Priority2
    @FormEncoded
    @POST("openapi-jaltalor/oauth2/refresh_token")
    Observable<AccessTokenData> getAccessToken(@Field2("refresh_token") String refreshToken);

    @Priority2
    @GET("openapi-jaltalor/oauth2/secure_access_token")
    Observable<AccessTokenData> getSsecureToken(@Query2("productType") String productType, @Query2("domain") int domain);

    /**
     * uid is a String here, unlike the long uid in the other calls of this interface.
     */
    @Priority2(1)
    @FormEncoded
    @POST("openapi-jaltalor/oauth2/v2/authorize")
    Observable<AccessTokenInfo> translateAccessToken(@Field2("uid") String uid, @Field2("token") String token, @Field2("domain") int domain);

    /**
     * Two tokens go out: one as the Cookie header and token2 as the form field token. domain is a
     * long here but an int in the other calls.
     */
    @Priority2(-1)
    @FormEncoded
    @Headers2({"Content-Type:application/x-www-form-urlencoded; charset=utf-8"})
    @POST("https://m.podcast.example/business-subscription-pay-mobile-web/subscriptionPay/repay")
    Observable<Object> repay(@Header("Cookie") String token, @Field2("domain") long domain, @Field2("token") String token2, @Field2("groupId") String groupId);

    /**
     * The OS type is sent twice, as client_os_type and clientOsType, from two separate arguments.
     */
    @Priority2(1)
    @FormEncoded
    @Headers2({"Content-Type:application/x-www-form-urlencoded; charset=utf-8"})
    @POST("openapi-jaltalor/openapi-collector-app/track_batch_records")
    Observable<PlayHistoryBatchResult> trackBatchRecords(@Field2("track_records") String trackRecords, @Field2("access_token") String accessToken, @Field2("third_uid") String thirdUid, @Field2("play_domain_type") int playDomainType, @Field2("client_os_type") int clientOsType, @Field2("clientOsType") int clientOsType1);

    /**
     * This has the same return type as QrLoginApi.createQRCode but uses camelCase field names and
     * adds nonce and versionCode.
     */
    @Priority2(1)
    @FormEncoded
    @POST("api/jaltalor/deviceQrCode/createQrCode")
    Observable<LoginQrCodeData> reqQrCode(@Field2("deviceInfo") String deviceInfo, @Field2("userInfo") String userInfo, @Field2("payInfo") String payInfo, @Field2("isLogin") boolean isLogin, @Field2("action") String action, @Field2("productType") String productType, @Field2("nonce") String nonce, @Field2("versionCode") int versionCode);
}
