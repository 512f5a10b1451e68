/*
 * Declares three activity endpoints. One is a pre-sale page query that sends a token in a Cookie
 * header, one is a GET of an activity by code, and one is a form-encoded POST that activates an
 * activity for a user and product type.
 */
package app.service.api;

import com.jaltalor.platform.http.bean.BaseResult;
import com.jaltalor.platform.http.bean.activity.ActivityDetailResult;
import com.jaltalor.platform.http.bean.ort.PreSalePageInfo;
import com.jaltalor.rxcore.Observable;

import app.http.annotation.Field;
import app.http.annotation.FormEncoded;
import app.http.annotation.GET;
import app.http.annotation.Header;
import app.http.annotation.POST;
import app.http.annotation.Priority;
import app.http.annotation.Query;

public interface ActivityApi {
    @GET("podcastos-activity/api/pre_sale_page/info")
    @Priority(1)
    Observable<PreSalePageInfo> queryPreSalePage(@Header("Cookie") String token, @Query("url") String url);

    @GET("podcastos-activity/api/exchangeActivity/get_activity")
    @Priority
    Observable<ActivityDetailResult> getActivity(@Query("activity_code") String activityCode);

    /**
     * All four values go as form fields in the body, not in the query string.
     */
    @FormEncoded
    @POST("podcastos-activity/api/exchangeActivity/receive/v2")
    @Priority(1)
    Observable<BaseResult> vipActivated(@Field("activity_code") String activityCode, @Field("third_uid") String thirdUid, @Field("product_type") String productType, @Field("uid") String uid);
}
