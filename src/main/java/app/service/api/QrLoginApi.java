package app.service.api;

import com.jaltalor.platform.http.bean.BaseResult;
import com.jaltalor.platform.http.bean.auth.LoginQrCodeData;
import com.jaltalor.platform.http.bean.auth.QRCodeStatusResult;
import com.jaltalor.platform.http.bean.auth.UnionLoginInfoResult;
import com.jaltalor.rxcore.Observable;

import app.http.annotation.Field2;
import app.http.annotation.FormEncoded;
import app.http.annotation.GET;
import app.http.annotation.POST;
import app.http.annotation.Priority2;
import app.http.annotation.Query2;

/**
 * ServiceFactory creates this with ApiUrls.xxmLoginUrl as the base.
 */
public interface QrLoginApi {
    /**
     * is_login and is_vip are sent as form fields. user_info, pay_info and device_info are sent
     * exactly as the strings given.
     */
    @Priority2
    @FormEncoded
    @POST("api/login_pay_qrcode/create_qrcode")
    Observable<LoginQrCodeData> createQRCode(@Field2("action") String action, @Field2("user_info") String userInfo, @Field2("pay_info") String payInfo, @Field2("device_info") String deviceInfo, @Field2("is_login") boolean isLogin, @Field2("is_vip") boolean isVip, @Field2("union_id") String unionId, @Field2("product_type") String productType);

    /**
     * ts is part of the query, so each status poll with a new timestamp has its own URL.
     */
    @Priority2
    @GET("api/login_pay_qrcode/get_qrcode_status")
    Observable<QRCodeStatusResult> getQRCodeStatus(@Query2("sid") String sid, @Query2("ts") long timestamp, @Query2("product_type") String productType);

    /**
     * The reply is returned as a raw String rather than a parsed result.
     */
    @Priority2
    @FormEncoded
    @POST("api/distributed_login_info/logout")
    Observable<String> logoutQRCodeLogin(@Field2("logout_type") int type, @Field2("union_id") String unionId, @Field2("main_device_id") String mainDeviceId, @Field2("is_main") boolean isMain, @Field2("user_info") String userInfo);

    @Priority2
    @GET("api/distributed_login_info/get_union_login_info")
    Observable<UnionLoginInfoResult> getUnionLoginInfo(@Query2("union_id") String unionId);

    @Priority2
    @FormEncoded
    @POST("api/distributed_login_info/upload_union_login_info")
    Observable<BaseResult> uploadUnionLoginInfo(@Field2("is_main") boolean isMain, @Field2("union_id") String unionId, @Field2("user_info") String userInfo, @Field2("device_info") String deviceInfo);
}
