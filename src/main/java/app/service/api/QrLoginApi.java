/*
 * Declares QR-code login and distributed-login endpoints on xxmLoginUrl. They create a login or
 * pay QR code, read its status, log out, and read or upload the shared login info tied to a
 * union_id.
 */
package app.service.api;

import com.jaltalor.platform.http.bean.BaseResult;
import com.jaltalor.platform.http.bean.auth.LoginQrCodeData;
import com.jaltalor.platform.http.bean.auth.QRCodeStatusResult;
import com.jaltalor.platform.http.bean.auth.UnionLoginInfoResult;
import com.jaltalor.rxcore.Observable;

import app.http.annotation.Field;
import app.http.annotation.FormEncoded;
import app.http.annotation.GET;
import app.http.annotation.POST;
import app.http.annotation.Priority;
import app.http.annotation.Query;

public interface QrLoginApi {
    /**
     * is_login and is_vip are sent as form fields. user_info, pay_info and device_info are sent
     * exactly as the strings given. nonce comes back in the user_login command over MQ.
     */
    @Priority
    @FormEncoded
    @POST("api/login_pay_qrcode/create_qrcode")
    Observable<LoginQrCodeData> createQRCode(@Field("action") String action, @Field("user_info") String userInfo, @Field("pay_info") String payInfo, @Field("device_info") String deviceInfo, @Field("is_login") boolean isLogin, @Field("is_vip") boolean isVip, @Field("union_id") String unionId, @Field("product_type") String productType, @Field("nonce") String nonce);

    /**
     * Reads a QR code's state given its sid, a long ts timestamp and the product_type.
     */
    @Priority
    @GET("api/login_pay_qrcode/get_qrcode_status")
    Observable<QRCodeStatusResult> getQRCodeStatus(@Query("sid") String sid, @Query("ts") long timestamp, @Query("product_type") String productType);

    /**
     * Returns the response as a plain String rather than a result bean, unlike the other calls
     * here.
     */
    @Priority
    @FormEncoded
    @POST("api/distributed_login_info/logout")
    Observable<String> logoutQRCodeLogin(@Field("logout_type") int type, @Field("union_id") String unionId, @Field("main_device_id") String mainDeviceId, @Field("is_main") boolean isMain, @Field("user_info") String userInfo);

    /**
     * Fetches the login info stored for a union_id. uploadUnionLoginInfo writes it with is_main,
     * user_info and device_info.
     */
    @Priority
    @GET("api/distributed_login_info/get_union_login_info")
    Observable<UnionLoginInfoResult> getUnionLoginInfo(@Query("union_id") String unionId);

    @Priority
    @FormEncoded
    @POST("api/distributed_login_info/upload_union_login_info")
    Observable<BaseResult> uploadUnionLoginInfo(@Field("is_main") boolean isMain, @Field("union_id") String unionId, @Field("user_info") String userInfo, @Field("device_info") String deviceInfo);
}
