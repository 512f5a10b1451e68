/*
 * Keeps an estimate of server time. syncServerTime fetches the server's current time once and
 * records it against the monotonic elapsedRealtime clock, and getServerTimeMillis advances that
 * pair by the time elapsed since. Before a successful sync, or while the estimate is within two
 * minutes of the device clock, the device clock is returned instead.
 */
package com.ximalaya.ting.android.timeutil;

import android.os.SystemClock;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ServerTime {

    /**
     * Server time and elapsedRealtime at the last sync; both start at zero, which
     * getServerTimeMillis treats as not yet synced.
     */
    private static long serverTimeAtSync;

    private static long elapsedRealtimeAtSync;

    /**
     * Set while a request is in flight so repeated calls don't stack requests; cleared on failure
     * and on both response outcomes.
     */
    private static AtomicBoolean syncing = new AtomicBoolean(false);

    /**
     * Where the current server time is read from; package-private so a test can point it at a
     * local server.
     */
    static String currTimeUrl = "http://mermaid.vendor.example/config/ts/v1/currTime";

    public static long getServerTimeMillis() {
        if (serverTimeAtSync <= 0 || elapsedRealtimeAtSync <= 0) {
           return System.currentTimeMillis();
        }
        // Example: synced at server 1,000,000 with elapsed 5,000; at elapsed 65,000 the estimate
        // is 1,060,000.
        long serverTime = serverTimeAtSync + (SystemClock.elapsedRealtime() - elapsedRealtimeAtSync);
        if (Math.abs(serverTime - System.currentTimeMillis()) < 120000) {
            return System.currentTimeMillis();
        }
        return serverTime;
    }

    public static void syncServerTime() {
        if (syncing.get()) {
            return;
        }
        syncing.set(true);

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(15 * 1000, TimeUnit.MILLISECONDS);
        OkHttpClient client = clientBuilder.build();

        Request request = new Request.Builder().get().url(currTimeUrl).build();
        Call call = client.newCall(request);

        long requestTime = SystemClock.elapsedRealtime();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                syncing.set(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                long captureTime = SystemClock.elapsedRealtime();
                elapsedRealtimeAtSync = captureTime;

                // Half the round trip approximates the one-way delay. Example: sent at elapsed
                // 1000 and answered at 1400, so 200 ms are added to the server value.
                long costTime = (captureTime - requestTime) / 2;

                try {
                    JSONObject object = new JSONObject(response.body().string());
                    long serverTime = object.getLong("data");

                    long nowTime = SystemClock.elapsedRealtime();
                    // Also adds the time spent reading and parsing since captureTime, then
                    // re-anchors the pair to nowTime.
                    serverTimeAtSync = serverTime + costTime + (nowTime - elapsedRealtimeAtSync);
                    elapsedRealtimeAtSync = nowTime;
                    syncing.set(false);
                } catch (Exception e) {
                    syncing.set(false);
                }
            }
        });
    }
}
