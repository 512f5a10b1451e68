/*
 * Hook run on the OkHttp builder after HttpClientFactory adds its own settings.
 */
package app.http.config;

import okhttp3.OkHttpClient;

public interface ClientConfigurer {
    void configure(OkHttpClient.Builder builder);
}
