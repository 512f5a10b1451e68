package app.service.api;

import com.jaltalor.platform.http.bean.BaseResult;
import com.jaltalor.platform.http.bean.activity.ActivityDetailResult;
import com.jaltalor.platform.http.bean.ort.PreSalePageInfo;
import com.jaltalor.rxcore.Observable;

import app.http.annotation.Field2;
import app.http.annotation.FormEncoded;
import app.http.annotation.GET;
import app.http.annotation.Header;
import app.http.annotation.POST;
import app.http.annotation.Priority2;
import app.http.annotation.Query2;

public interface ActivityApi {
    /**
     * The token is sent as the whole Cookie header value.
     */
    @GET("podcastos-activity/api/pre_sale_page/info")
    @Priority2(1)
    Observable<PreSalePageInfo> queryPreSalePage(@Header("Cookie") String token, @Query2("url") String url);

    @GET("podcastos-activity/api/exchangeActivity/get_activity")
    @Priority2
    Observable<ActivityDetailResult> getActivity(@Query2("activity_code") String activityCode);

    /**
     * This is a form-encoded POST, and all four values go in the body as strings.
     */
    @FormEncoded
    @POST("podcastos-activity/api/exchangeActivity/receive/v2")
    @Priority2(1)
    Observable<BaseResult> vipActivated(@Field2("activity_code") String activityCode, @Field2("third_uid") String thirdUid, @Field2("product_type") String productType, @Field2("uid") String uid);
}
