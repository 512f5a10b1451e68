/*
 * Declares two GET endpoints on baseUrl that list pop-up messages. One filters by hour and age,
 * the other by popType and a nullable Integer contentType.
 */
package app.service.api;

import com.jaltalor.platform.http.bean.popmsg.PopMsgResult;
import com.jaltalor.rxcore.Observable;

import app.http.annotation.GET;
import app.http.annotation.Priority;
import app.http.annotation.Query;

public interface PopMsgApi {
    @GET("podcastos-activity/api/popMsg/listNotice")
    @Priority
    Observable<PopMsgResult> listNotice(@Query("hour") int hour, @Query("age") int age);

    @GET("podcastos-activity/api/popMsg/list")
    @Priority
    Observable<PopMsgResult> listAll(@Query("popType") int popType, @Query("contentType") Integer contentType);
}
