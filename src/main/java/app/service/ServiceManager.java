/*
 * Lazily creates one process-wide manager that owns an HttpClientFactory and hands out service
 * implementations. Each interface is built once through a RestClient and reused afterwards.
 */
package app.service;

import android.app.Application;

import com.jaltalor.platform.utils.AppContext;
import com.jaltalor.platform.utils.JaltalorLog;

import app.http.config.HttpClientFactory;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

public final class ServiceManager {
    private static ServiceManager instance;

    // Created service instances, keyed by interface class name
    private Map<String, Object> serviceCache = new HashMap<>();
    private HttpClientFactory clientFactory;

    /**
     * AppContext must already hold the Application before the first getInstance.
     * JaltalorLog.verboseEnabled decides body logging.
     */
    private ServiceManager() {
        Application application = AppContext.getApplication();
        this.clientFactory = new HttpClientFactory(application, JaltalorLog.verboseEnabled);
    }

    public static ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    /**
     * Only services created after this call are built with the new client; services already cached
     * are returned as they are.
     */
    public void setHttpClient(OkHttpClient okHttpClient) {
        this.clientFactory.setClient(okHttpClient);
    }

    /**
     * The cache key is the class name alone, so baseUrl matters only on the first request for a
     * class. A later call with another URL still gets the first instance.
     */
    public <T> T getService(Class<T> serviceClass, String baseUrl) {
        T cached = (T) this.serviceCache.get(serviceClass.getName());
        if (cached != null) {
            return cached;
        }
        T service = this.clientFactory.newRetrofitBuilder(baseUrl).build().create(serviceClass);
        this.serviceCache.put(serviceClass.getName(), service);
        return service;
    }
}
