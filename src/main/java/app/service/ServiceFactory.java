/*
 * Static shortcuts that fetch each API interface from the ServiceManager singleton, each paired
 * with a fixed base URL. ServiceManager caches by interface, so whichever call first creates an
 * interface fixes its URL. These pairings hold only if nothing else requests the same interface
 * first.
 */
package app.service;

import com.jaltalor.platform.http.api.qiwu.QiwuApi;

import app.config.ApiUrls;
import app.network.api.AlbumContentApi;
import app.network.api.ChannelApi;
import app.network.api.LimitFreeApi;
import app.network.api.PunchApi;
import app.network.api.StudyApi;
import app.network.api.SubjectApi;
import app.network.api.TrackApi;
import app.service.api.ActivityApi;
import app.service.api.AuthApi;
import app.service.api.ConfigApi;
import app.service.api.PopMsgApi;
import app.service.api.QrLoginApi;

public class ServiceFactory {
    /**
     * baseUrl and the xxm URLs were fixed from the test-mode flag when ApiUrls initialized, so
     * changing test mode later does not move any service.
     */
    public static ActivityApi getActivityApi() {
        return ServiceManager.getInstance().getService(ActivityApi.class, ApiUrls.baseUrl);
    }

    public static AuthApi getAuthApi() {
        return ServiceManager.getInstance().getService(AuthApi.class, ApiUrls.xxmApiUrl);
    }

    public static ChannelApi getXxmApi() {
        return ServiceManager.getInstance().getService(ChannelApi.class, ApiUrls.xxmApiUrl);
    }

    public static LimitFreeApi getPaymentApi() {
        return ServiceManager.getInstance().getService(LimitFreeApi.class, ApiUrls.xxmApiUrl);
    }

    /**
     * The only service here on xxmLoginUrl.
     */
    public static QrLoginApi getQrLoginApi() {
        return ServiceManager.getInstance().getService(QrLoginApi.class, ApiUrls.xxmLoginUrl);
    }

    public static ConfigApi getConfigApi() {
        return ServiceManager.getInstance().getService(ConfigApi.class, ApiUrls.xxmApiUrl);
    }

    /**
     * A literal host rather than an ApiUrls constant, so this one service ignores test mode.
     */
    public static StudyApi getWebApi() {
        return ServiceManager.getInstance().getService(StudyApi.class, "https://m.podcast.example/");
    }

    public static PopMsgApi getPopMsgApi() {
        return ServiceManager.getInstance().getService(PopMsgApi.class, ApiUrls.baseUrl);
    }

    public static PunchApi getMiscApi() {
        return ServiceManager.getInstance().getService(PunchApi.class, ApiUrls.baseUrl);
    }

    /**
     * QiwuApi comes from the platform package but is still created and cached by the same
     * ServiceManager.
     */
    public static QiwuApi getQiwuApi() {
        return ServiceManager.getInstance().getService(QiwuApi.class, ApiUrls.baseUrl);
    }

    public static AlbumContentApi getOmpApi() {
        return ServiceManager.getInstance().getService(AlbumContentApi.class, ApiUrls.xxmApiUrl);
    }

    public static SubjectApi getFeatureApi() {
        return ServiceManager.getInstance().getService(SubjectApi.class, ApiUrls.xxmApiUrl);
    }

    public static TrackApi getStatsApi() {
        return ServiceManager.getInstance().getService(TrackApi.class, ApiUrls.xxmApiUrl);
    }
}
