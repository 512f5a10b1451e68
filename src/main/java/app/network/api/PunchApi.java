/*
 * Declares the clock-in activity endpoints: query the latest activity for a uid, clock in, sign up
 * and list activities. The two POSTs take their JSON body from a BodyProvider built by the caller.
 */
package app.network.api;

import com.jaltalor.platform.http.bean.BaseResult;
import com.jaltalor.platform.http.bean.punch.ActivityResult;
import com.jaltalor.platform.http.bean.punch.PunchActivity;
import com.jaltalor.rxcore.Observable;

import app.http.BodyProvider;
import app.http.annotation.Body;
import app.http.annotation.GET;
import app.http.annotation.POST;
import app.http.annotation.Priority;
import app.http.annotation.Query;

/**
 * Sign-up has reset=true fixed in its path, so every join call sends it. The priorities differ: 1
 * for the latest-activity query, -1 for both POSTs, and the default for the list.
 */
public interface PunchApi {

    /**
     * 获取打卡赛活动
     *
     * @param uid uid
     * @return 返回活动信息
     */
    @GET("miroria-activity/api/clockInActivity/latest")
    @Priority(1)
    Observable<PunchActivity> checkPunchActivity(
            @Query("uid") long uid);

    /**
     * 打卡接口
     *
     * @return 打卡结果
     */
    @POST("miroria-activity/api/clockInActivity/clockIn")
    @Priority(-1)
    Observable<PunchActivity> doPunch(@Body BodyProvider bodyProvider);

    /**
     * 报名接口
     *
     * @return 结果
     */
    @POST("miroria-activity/api/clockInActivity/signUp?reset=true")
    @Priority(-1)
    Observable<BaseResult> joinPunchActivity(@Body BodyProvider bodyProvider);

    /**
     * 获取打卡活动列表
     *
     * @return 结果
     */
    @GET("miroria-activity/api/clockInActivity/list")
    @Priority
    Observable<ActivityResult> listActivity();

}
