package app.http.config;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network-level handling of the "skip-cache: true" request header: the header is not sent to the
 * server, and the reply is marked no-store so the disk cache does not keep it.
 */
public class NetworkInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!"true".equals(request.header("skip-cache"))) {
            return chain.proceed(request);
        }
        Response response = chain.proceed(request.newBuilder().removeHeader("skip-cache").build());
        return response.newBuilder().removeHeader("Pragma").header("Cache-Control", "no-store").build();
    }
}
