/*
 * Declares the reading-study endpoints for study status, child info, VIP remaining days, ad
 * config, click-book analysis, weekly reading plans and read-top detail. Most of them take the
 * session cookie as an explicit Cookie header on each call.
 */
package app.network.api;

import com.jaltalor.platform.http.bean.ort.AdConfigResult;
import com.jaltalor.platform.http.bean.ort.ChildReadTopResult;
import com.jaltalor.platform.http.bean.ort.ORTBaseResult;
import com.jaltalor.platform.http.bean.ort.ORTChildResult;
import com.jaltalor.platform.http.bean.ort.StudyStatusResult;
import com.jaltalor.platform.http.bean.ort.VipTipResult;
import com.jaltalor.platform.http.bean.ort.WeekPlan;
import com.jaltalor.rxcore.Observable;

import app.http.BodyProvider;
import app.http.annotation.Body;
import app.http.annotation.GET;
import app.http.annotation.Header;
import app.http.annotation.POST;
import app.http.annotation.Query;

public interface StudyApi {

    /**
     * 获取用户信息 学习状态
     */
    @GET("xmkp-cpb-web/front/user/study/currentDay")
    Observable<StudyStatusResult> getStudyStatus(@Header("Cookie") String cookie);

    @GET("xmkp-cpb-web/front/user/study/info")
    Observable<ORTChildResult> getChild(@Header("Cookie") String cookie);

    @GET("xmkp-cpb-web/front/vip/expire_date/remain_days")
    Observable<VipTipResult> getVipTip(@Header("Cookie") String cookie);

    /**
     * Takes no cookie and always requests config id 1, which is fixed in the path.
     */
    @GET("xmkp-cpb-web/front/adConfig/get/1")
    Observable<AdConfigResult> getAdConfig();

    /**
     * The point data is whatever JSON the BodyProvider builds; the cookie still goes separately as
     * a header.
     */
    @POST("xmkp-cpb-web/front/point_analysis/point_data")
    Observable<ORTBaseResult> analysisClickBook(@Header("Cookie") String cookie,
                                                           @Body BodyProvider bodyProvider);

    @GET("xmkp-cpb-web/front/week_read/recommend")
    Observable<WeekPlan> getWeekPlan(@Header("Cookie") String cookie);

    /**
     * The path keeps its trailing slash, and the response uses the same WeekPlan type that the GET
     * returns.
     */
    @POST("xmkp-cpb-web/front/user/week_read/recommend_plan/")
    Observable<WeekPlan> submitWeekPlan(@Header("Cookie") String cookie,
                                        @Body BodyProvider bodyProvider);

    /**
     * Takes only a typeId query parameter and no Cookie header.
     */
    @GET("xmkp-cpb-web/front/point_analysis/read_top/detail")
    Observable<ChildReadTopResult> getChildReadTop(@Query("typeId") int typeId);
}
