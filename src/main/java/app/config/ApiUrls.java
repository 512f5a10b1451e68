/*
 * Holds the base URLs that services are built on. Test or production hosts are chosen from
 * EnvConfig.isTestMode() once, when this interface is first initialized, so the flag must be set
 * before then.
 */
package app.config;

public interface ApiUrls {
    public static final String baseUrl = EnvConfig.isTestMode() ? "https://m.test.podcast.example/" : "https://api.podcast.example/";

    public static final String xxmBaseUrl = EnvConfig.isTestMode() ? "https://xxm.test.podcast.example/" : "https://xxm.podcast.example/";
    /**
     * The three xxm URLs all extend xxmBaseUrl, so they switch hosts together.
     */
    public static final String xxmApiUrl = xxmBaseUrl + "xxm-podcastos-api/";
    public static final String xxmLoginUrl = xxmBaseUrl + "xxm-podcastos-login-api/";
    public static final String xxmOtaUrl = xxmBaseUrl + "xxm-podcastos-ota/";
}
