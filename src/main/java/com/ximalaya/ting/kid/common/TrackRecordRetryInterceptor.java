/*
 * OkHttp interceptor that repeats requests to a fixed set of track-record endpoints when they
 * throw or return a non-success status; all other requests are sent once.
 */
package com.ximalaya.ting.kid.common;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TrackRecordRetryInterceptor implements Interceptor {

    /**
     * The number of retries after the first attempt, so there are at most maxRetries + 1 attempts
     * in total.
     */
    public int maxRetries;

    public TrackRecordRetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    private boolean shouldRetry(Request request) {
        String encodedPath = request.url().encodedPath();
        if (TextUtils.isEmpty(encodedPath)) {
            return false;
        }

        // Paths are matched by substring, so any path that contains one of these segments is
        // retried.
        return encodedPath.contains("/mobile/album/v2/trackRecord/queryTrackRecordsByAlbumIdAndUid")
                || encodedPath.contains("/mobile/album/trackRecord/queryFreeOfPaidTrackRecords")
                || encodedPath.contains("/album/trackRecord/palyTrack/")
                || encodedPath.contains("/mobile/album/trackRecord/querySampleTrack");
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        if (!shouldRetry(request)) {
            return chain.proceed(request);
        }

        // Starts at -1 so the first failure brings it to 0. With maxRetries 2, the request is
        // tried three times before the last response is returned or the last exception is thrown.
        int innerRetries = -1;

        while (true) {
            Response response = null;
            try {
                response = chain.proceed(request);
                if (response.isSuccessful()) {
                    return response;
                }
                innerRetries++;
                if (innerRetries < maxRetries) {
                    // Each unsuccessful response is closed before the next attempt so its
                    // resources are freed; only the final one is handed back open.
                    response.close();
                    continue;
                }
                return response;
            } catch (IOException e) {
                innerRetries++;
                if (innerRetries < maxRetries) {
                    continue;
                }
                throw e;
            } catch (Throwable e) {
                innerRetries++;
                if (innerRetries < maxRetries) {
                    continue;
                }
                throw e;
            }
        }
    }
}
