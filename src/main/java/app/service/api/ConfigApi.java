/*
 * Declares two xxmApiUrl endpoints: one fetches configuration by a keys string, and one exchanges
 * a mobile number for phone-login user info.
 */
package app.service.api;

import com.jaltalor.platform.http.bean.activity.ConfigResult;
import com.jaltalor.rxcore.Observable;

import app.auth.PhoneAuthUserInfo;

import app.http.annotation.Field;
import app.http.annotation.FormEncoded;
import app.http.annotation.GET;
import app.http.annotation.POST;
import app.http.annotation.Priority;
import app.http.annotation.Query;

public interface ConfigApi {
    /**
     * Every requested key travels in the single config_keys query value.
     */
    @GET("openapi-jaltalor/config/get_configs_by_keys")
    @Priority
    Observable<ConfigResult> getConfig(@Query("config_keys") String keys);

    /**
     * This returns PhoneAuthUserInfo directly rather than a result wrapper.
     */
    @FormEncoded
    @POST("openapi-jaltalor/oauth2/mobile_exchange_ssocode")
    @Priority
    Observable<PhoneAuthUserInfo> phoneAuthLogin(@Field("mobile") String mobile);
}
