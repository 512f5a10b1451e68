/*
 * Reports device activation to the server, in the main process and off the main thread. run starts
 * reportActivate with a count of 3, and each attempt enqueues an asynchronous request whose body
 * is JSON carrying the device UUID. A network failure or an unsuccessful response schedules
 * another attempt 10 seconds later on the app's work looper, so at most four requests go out. When
 * the work looper is null, no retry is scheduled and reporting stops.
 */
package com.ximalaya.ting.kid.service.startup;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jaltalor.platform.utils.AppContext;
import com.jaltalor.platform.utils.DeviceIdUtil;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;

import app.service.ServiceFactory;

import retrofit2.Call;
import retrofit2.Callback;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceActivateTask extends AppTask {

    /**
     * Produces a body such as {"android_uuid":"<uuid>"}. On JSONException it prints the stack
     * trace and returns null, which is then passed as the request body.
     */
    private String buildActivateBody() {
        try {
            JSONObject root = new JSONObject();
            String uuid = DeviceIdUtil.getInstance(AppContext.get()).getUuid();
            root.put("android_uuid", uuid);
            return root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean runOnMainThread() {
        return false;
    }

    @Override
    public boolean onlyInMainProcess() {
        return true;
    }

    @Override
    public void run() {
        // 3 counts retries after the first attempt, not total attempts.
        reportActivate(3);
    }

    // Reports device activation, retrying after 10 seconds while retries remain.
    private void reportActivate(final int retries) {
        ServiceFactory.getXxmApi()
                .reportDeviceActivate(buildActivateBody())
                .enqueue(new Callback<String>() {

                    // retryOnFailure and retryOnBadResponse behave identically: each calls
                    // reportActivate again with the count captured by the enclosing call, minus
                    // one.
                    private void retryOnFailure(int retries) {
                        reportActivate(retries - 1);
                    }

                    private void retryOnBadResponse(int retries) {
                        reportActivate(retries - 1);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable throwable) {
                        Log.w("ReportOpenAPITask", "run onFailure." + retries, throwable);
                        if (retries > 0) {
                            Looper looper = TingApplication.getWorkLooper();
                            if (null != looper) {
                                // A new Handler on the work looper delays the next attempt by 10
                                // 000 ms, so the retry is issued from that looper's thread rather
                                // than the callback thread.
                                new Handler(looper).postDelayed(() -> retryOnFailure(retries), 10 * 1000);
                            }
                        }
                    }

                    @Override
                    public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                        if (response.isSuccessful()) {
                            Log.i("ReportOpenAPITask", "run success.");
                        } else {
                            // When response.isSuccessful() is false, retries the same way as on failure. Each
                            // retry passes retries - 1, so the sequence 3, 2, 1, 0 stops at 0.
                            Log.w("ReportOpenAPITask", "run response failure." + retries + response);
                            if (retries > 0) {
                                Looper looper = TingApplication.getWorkLooper();
                                if (null != looper) {
                                    new Handler(looper).postDelayed(() -> retryOnBadResponse(retries), 10 * 1000);
                                }
                            }
                        }
                    }

                });
    }

}
