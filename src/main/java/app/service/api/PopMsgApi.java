package app.service.api;

import com.jaltalor.platform.http.bean.popmsg.PopMsgResult;
import com.jaltalor.rxcore.Observable;

import app.http.annotation.GET;
import app.http.annotation.Priority2;
import app.http.annotation.Query2;

public interface PopMsgApi {
    @GET("podcastos-activity/api/popMsg/listNotice")
    @Priority2
    Observable<PopMsgResult> listNotice(@Query2("hour") int hour, @Query2("age") int age);

    /**
     * contentType is a boxed Integer, so callers may pass null. popType, an int, cannot be null.
     */
    @GET("podcastos-activity/api/popMsg/list")
    @Priority2
    Observable<PopMsgResult> listAll(@Query2("popType") int popType, @Query2("contentType") Integer contentType);
}
