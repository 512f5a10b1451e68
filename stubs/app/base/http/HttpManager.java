/* Stand-in for the in-house base HTTP manager: keeps the common request parameters object the app sets at start-up. */
package app.base.http;

public final class HttpManager {

    public static final HttpManager INSTANCE = new HttpManager();

    private volatile Object okHttpConfig;

    private HttpManager() {
    }

    /** Sets the object supplying common request parameters (the app's HttpParams). */
    public void setOKHttpConfig(Object config) {
        this.okHttpConfig = config;
    }
}
