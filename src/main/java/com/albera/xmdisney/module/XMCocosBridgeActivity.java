/*
 * Static bridge that the script layer calls for native services: sound playback, WAV recording,
 * record-permission requests, login, native payment, file reads, HTTP requests, logging and device
 * stats. Results go back either as a JSON string returned directly or later through
 * runJsCallbackSafety, which serializes a NativeResponse and hands it to the script layer under a
 * callback name. Pending callbacks for login, payment and record permission wait in static fields
 * and are answered by static listeners once the matching event arrives, so only one request of
 * each kind is tracked at a time. initAudioPlayer has to run before playTrack or stopPlay, since
 * both use the sPlayer it sets.
 */
package com.albera.xmdisney.module;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Keep;

import com.albera.xmdisney.module.model.FileData;
import com.albera.xmdisney.module.model.HttpResponse;
import com.albera.xmdisney.module.model.NativeResponse;
import com.albera.xmdisney.module.model.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ximalaya.ting.android.xmccmanager.XMCCManager;
import com.ximalaya.ting.android.xmccmanager.XMCCManagerInternal;
import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.payment.H5OrderInfo;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.ort.ORTPayNotifyHelper;
import com.ximalaya.ting.kid.ort.OrtRecordActions;
import com.ximalaya.ting.kid.ort.OrtRouter;
import com.ximalaya.ting.kid.permission.PermissionManager;
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerError;
import com.ximalaya.ting.kid.xmplayeradapter.XPlayerAdapter;
import com.ximalaya.ting.kid.xmplayeradapter.media.ExampleAudioMedia;
import com.galnevex.kid.recorder.WavRecordManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.vallefen.lib.VallefenActivity;

public class XMCocosBridgeActivity {
    private static final String TAG = "XMCocosBridgeActivity";

    /**
     * Shared Gson instance, also used by XMCocosNetworkImpl to serialize request parameters.
     */
    public static final Gson GSON = new Gson();
    /**
     * Null until initAudioPlayer runs; playTrack and stopPlay use it without a null check.
     */
    private static XPlayerAdapter sPlayer;
    /**
     * Order parsed by the latest showNativePay call; the pay-complete listener compares its
     * contentId with the id of the payment that finished.
     */
    private static H5OrderInfo sH5OrderInfo;
    /**
     * Callback names kept until the matching event arrives; each new request of the same kind
     * overwrites the stored name.
     */
    private static String sPaymentCallback;
    private static String sRecordPermissionCallback;
    private static String sLoginCallback;
    /**
     * Turns player state events into playState codes for the script layer, each sent with the
     * media's play path: idle 0, loading 1, playing 2, paused 3, stopped 4, complete 5, error 6.
     */
    private static PlayerListener listener = new PlayerListener() {
        @Override
        public void onIdle(Media media) {
            Logger2.log(TAG, "onIdle() called with: media = [" + media + "]");
            audioCallback(getPlayPath(media), "0");
        }

        @Override
        public void onLoadingDataSources(Media media) {
            Logger2.log(TAG, "onLoadingDataSources() called with: media = [" + media + "]");
            audioCallback(getPlayPath(media), "1");
        }

        @Override
        public void onPlayingMedia(Media media) {
            Logger2.log(TAG, "onPlayingMedia() called with: media = [" + media + "]");
            audioCallback(getPlayPath(media), "2");
        }

        @Override
        public void onPaused(Media media, Barrier pauseCause) {
            Logger2.log(TAG, "onPaused() called with: media = [" + media + "], pauseCause = [" + pauseCause + "]");
            // The pause cause is only logged; the script layer sees code 3 whatever the cause.
            audioCallback(getPlayPath(media), "3");
        }

        @Override
        public void onStopped(Media media) {
            Logger2.log(TAG, "onStopped() called with: media = [" + media + "]");
            audioCallback(getPlayPath(media), "4");
        }

        @Override
        public void onComplete(Media media) {
            Logger2.log(TAG, "onComplete() called with: media = [" + media + "]");
            audioCallback(getPlayPath(media), "5");
        }

        @Override
        public void onError(Media media, PlayerError e) {
            Logger2.log(TAG, "onError() called with: media = [" + media + "], e = [" + e + "]");
            audioCallback(getPlayPath(media), "6");
        }
    };

    /**
     * Registered by login; answers the stored login callback once the account service reports a
     * logged-in account.
     */
    private static AccountChangeListener sAccountListener = new AccountChangeListener() {
        @Override
        public void onAccountChanged() {
            Logger2.log(TAG, "onAccountChanged() called");
            if (OrtRouter.serviceManager.getAccountService().hasLogin()) {
                // Clearing the field before the call means later account changes find null and
                // send nothing, so a login result is delivered at most once.
                String callback = sLoginCallback;
                sLoginCallback = null;
                if (callback != null) {
                    runJsCallbackSafety(
                            callback,
                            new NativeResponse<>(0, "", null)
                    );
                }

            }
        }

        @Override
        public void onAccountStateChanged() {

        }
    };

    /**
     * Runs for any completed payment but answers the stored callback only when the completed
     * contentId matches the order from showNativePay, then removes itself; a payment for another
     * content id leaves it registered.
     */
    private static final ORTPayNotifyHelper.OnORTPayCompleteListener sORTPayCompleteListener = new ORTPayNotifyHelper.OnORTPayCompleteListener() {
        @Override
        public void onORTPayComplete(long contentId) {
            Logger2.log(TAG, "onORTPayComplete() called with: contentId = [" + contentId + "]"
                    + " sH5OrderInfo " + GSON.toJson(sH5OrderInfo));
            // Fields are copied into locals so the null checks and the call below see the same
            // values.
            String callback = sPaymentCallback;
            H5OrderInfo orderInfo = sH5OrderInfo;
            if (callback != null && orderInfo != null && orderInfo.contentId == contentId) {
                runJsCallbackSafety(
                        callback,
                            new NativeResponse<>(0, "", null)
                );
                ORTPayNotifyHelper.INSTANCE.removePayCompleteListener(this);
            }
        }
    };

    /**
     * Registered by requestAuthorizedForRecord for the granted and denied actions; replies with 0
     * for the granted action and 1 for any other action.
     */
    private static BroadcastReceiver sRecordPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger2.log(TAG, "onReceive() called with: action = [" + action + "]");
            String callback = sRecordPermissionCallback;
            if (callback != null) {
                runJsCallbackSafety(
                        callback,
                        new NativeResponse<Object>(
                                !OrtRecordActions.getRecordGrantedAction().equalsIgnoreCase(action) ? 1 : 0,
                                "",
                                null
                        )
                );
            }
            // The receiver is unregistered even when no callback is stored, so it handles one
            // broadcast per request; requestAuthorizedForRecord registers it again for the next
            // one.
            OrtRouter.appContext.unregisterReceiver(sRecordPermissionReceiver);
        }
    };

    /**
     * Sends every player event to the fixed callback name audioPlayStateChange, so the script
     * layer gets state changes without passing a callback per call.
     */
    private static void audioCallback(String playPath, String playState) {
        Logger2.log(TAG, "audioCallback() called with: url = [" + playPath + "], playState = [" + playState + "]");
        Map<String, String> map = new HashMap<>();
        map.put("playState", playState);
        map.put("playPath", playPath);
        runJsCallbackSafety(
                "audioPlayStateChange",
                new NativeResponse<Object>(0, "", map)
        );
    }


    /**
     * Reads the file on the executor thread and returns its bytes Base64-encoded without line
     * breaks inside FileData; any failure, such as a missing or unreadable file, yields code 1
     * with no data.
     */
    public static void dataWithFilePath(final String path, final String callback) {
        Logger2.log(TAG, "dataWithFilePath() called with: path = [" + path + "], callback = [" + callback + "]");
        OrtRouter.getExecutor().submit(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            byte[] bytes = readFile(path);
                            runJsCallbackSafety(
                                    callback,
                                    new NativeResponse<Object>(
                                            0,
                                            "",
                                            new FileData(Base64.encodeToString(bytes, Base64.NO_WRAP))
                                    )
                            );
                        } catch (Exception e) {
                            runJsCallbackSafety(
                                    callback,
                                    new NativeResponse<>(
                                            1,
                                            "",
                                            null
                                    )
                            );
                        }
                    }
                }
        );
    }

    public static void exit() {
        Logger2.log(TAG, "exit() called");
        // Uses the application context from OrtRouter rather than an activity.
        XMCCManager.getInstance().exit(OrtRouter.appContext);
    }

    /**
     * Returns a bare JSON object with deviceType and osVersion, not wrapped in a NativeResponse as
     * getUserInfo is; Keep stops code shrinking from removing or renaming it.
     */
    @Keep
    public static String getDeviceInfo() {
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("deviceType", "xiaoya-tingkid-hd");
            deviceInfo.put("osVersion", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceInfo.toString();
    }

    /**
     * Only ExampleAudioMedia carries a key; any other media type, and null, gives an empty path.
     */
    private static String getPlayPath(Media media) {
        Logger2.log(TAG, "getPlayPath() called with: media = [" + media + "]");
        if (media instanceof ExampleAudioMedia) {
            return ((ExampleAudioMedia) media).getMediaId().getKey();
        }
        return "";
    }

    /**
     * With no current account an empty UserInfo is sent instead of null, so the response always
     * carries a data object.
     */
    public static String getUserInfo() {
        Account account = OrtRouter.serviceManager.getAccountService().getCurrentAccount();
        UserInfo userInfo = account != null ? new UserInfo(account.getId(), account.getBasicInfo().token) : new UserInfo();
        return new NativeResponse<Object>(
                0,
                "",
                userInfo
        ).toJsonString();
    }

    /**
     * Takes the player instance named PLAYER_SOUND_EFFECT and attaches the state listener that
     * drives audioCallback.
     */
    public static void initAudioPlayer() {
        Logger2.log(TAG, "initAudioPlayer() called");
        sPlayer = XPlayerAdapter.getInstance("PLAYER_SOUND_EFFECT");
        sPlayer.addPlayerStateListener(listener);
    }

    // Returns 0 when the record permission is granted, 1 otherwise.
    public static int isAuthorizedForRecord() {
        Context appContext = OrtRouter.appContext;
        Logger2.log(TAG, "isAuthorizedForRecord() called context " + appContext);
        boolean hasPermissions = PermissionManager.hasPermissions(appContext, "android.permission.RECORD_AUDIO");
        Logger2.log(TAG, "isAuthorizedForRecord() called context " + appContext + " hasPermissions " + hasPermissions);
        return hasPermissions ? 0 : 1;
    }

    /**
     * Follows the same inverted convention as isAuthorizedForRecord: 0 means recording, 1 means
     * not recording.
     */
    public static int isRecording() {
        Logger2.log(TAG, "isRecording() called");
        boolean recording = WavRecordManager.getInstance(OrtRouter.appContext).isRecording();
        return recording ? 0 : 1;
    }

    /**
     * Stores the callback, opens the login screen by class name through startActivity, then
     * registers for account changes; no reply is sent while no account is logged in.
     */
    public static void login(String callback) {
        Logger2.log(TAG, "login() called with: callback = [" + callback + "]");
        sLoginCallback = callback;
        Intent intent = new Intent();
        ComponentName cn = new ComponentName(OrtRouter.appContext, "com.ximalaya.ting.kid.LoginActivity");
        intent.setComponent(cn);
        startActivity(intent);
        OrtRouter.serviceManager.getAccountService().registerAccountListener(sAccountListener);
    }


    public static void playTrack(String path) {
        Logger2.log(TAG, "playTrack() called with: path = [" + path + "]");
        // Any path containing http anywhere, https URLs included, is treated as remote; every
        // other path is played as a local file. A null path throws here.
        if (path.contains("http")) {
            sPlayer.setSource(new ExampleAudioMedia(new ExampleAudioMedia.Id(path, "asRemote")));
        } else {
            sPlayer.setSource(new ExampleAudioMedia(new ExampleAudioMedia.Id(path, "local")));
        }
    }

    /**
     * Copies the stream into memory in 8 KB chunks, so the whole file is held at once; closing the
     * buffered stream in finally also closes the file stream beneath it.
     */
    private static byte[] readFile(String path) throws Exception {
        Logger2.log(TAG, "readFile() called with: path = [" + path + "]");
        BufferedInputStream bis = null;
        try {
            FileInputStream fis = new FileInputStream(path);
            bis = new BufferedInputStream(fis);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length = 0;
            while ((length = bis.read(buffer)) != -1) {
                buf.write(buffer, 0, length);
            }
            return buf.toByteArray();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Stores the callback, starts RequestPermissionActivity, then registers
     * sRecordPermissionReceiver for the granted and denied broadcasts, which carry the reply.
     */
    public static void requestAuthorizedForRecord(String callback) {
        Logger2.log(TAG, "requestAuthorizedForRecord() called with: callback = [" + callback + "]");
        sRecordPermissionCallback = callback;
        Intent intent = new Intent(OrtRouter.appContext, RequestPermissionActivity.class);
        startActivity(intent);
        IntentFilter filter = new IntentFilter();
        filter.addAction(OrtRecordActions.getRecordDeniedAction());
        filter.addAction(OrtRecordActions.getRecordGrantedAction());
        // From Android 13 the receiver is registered as not exported; older versions instead limit
        // senders to holders of the package-scoped permission named here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            OrtRouter.appContext.registerReceiver(sRecordPermissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            OrtRouter.appContext.registerReceiver(sRecordPermissionReceiver, filter,
                    OrtRouter.appContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * Runs on the executor and always answers through the callback: requestMethod 0 selects GET,
     * and any other value sends POST with postParam as a JSON body.
     */
    public static void requestWithUrl(final String url, final int requestMethod, final String postParam, final String requestHeader, final String callback) {
        Logger2.log(TAG, "requestWithUrl() called with: url = [" + url + "], requestMethod = [" + requestMethod + "], postParam = [" + postParam + "], requestHeader = [" + requestHeader + "], callback = [" + callback + "]");
        OrtRouter.getExecutor().submit(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            boolean isGet = requestMethod == 0;
                            Request.Builder builder = new Request.Builder()
                                    .method(isGet ? "GET" : "POST", isGet ? null : RequestBody.create(
                                            MediaType.parse("application/json"),
                                            postParam))
                                    .url(url);
                            // requestHeader must be a JSON object of string values;
                            // builder.headers replaces any headers set on the builder so far.
                            if (!TextUtils.isEmpty(requestHeader)) {
                                builder.headers(Headers.of(toMap(requestHeader)));
                            }
                            OkHttpClient httpClient = WebServiceClient.getInstance().getHttpClient();
                            Response response = httpClient.newCall(builder.build()).execute();
                            // The status code is passed on for any reply, non-2xx included, with
                            // the body Base64-encoded; only a thrown error gives code -1 with the
                            // error text as message.
                            runJsCallbackSafety(
                                    callback,
                                    new NativeResponse<Object>(
                                            0,
                                            "",
                                            new HttpResponse(response.code(), Base64.encodeToString(response.body().bytes(), Base64.NO_WRAP))
                                    )
                            );
                        } catch (Throwable e) {
                            runJsCallbackSafety(
                                    callback,
                                    new NativeResponse<Object>(
                                            -1,
                                            e.toString(),
                                            null
                                    )
                            );

                        }
                    }
                }
        );
    }

    /**
     * Every reply to the script layer passes through here; exceptions from the manager are printed
     * and dropped, so callers never see a delivery failure.
     */
    private static void runJsCallbackSafety(String callback, NativeResponse nativeResponse) {
        Logger2.log(TAG, "runJsCallbackSafety() called with: callback = [" + callback + "], nativeResponse = [" + nativeResponse + "]");
        try {
            XMCCManagerInternal.runJSCallback(OrtRouter.appContext, callback, nativeResponse.toJsonString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @SuppressLint("SourceLockedOrientationActivity")
    public static void setOrientation(int direction) {
        Logger2.log(TAG, "setOrientation() called with: direction = [" + direction + "]");
        XMCCManagerInternal.setOrientation(OrtRouter.appContext, direction);
    }

    /**
     * Decodes the URL-encoded order JSON, stores order and callback for sORTPayCompleteListener,
     * asks the payment helper to show payment, then adds the listener; a decode or parse failure
     * answers the callback with -1 and the exception text.
     */
    public static void showNativePay(String orderInfo, String paymentCallback) {
        try {
            sH5OrderInfo = GSON.fromJson(URLDecoder.decode(orderInfo), H5OrderInfo.class);
            sPaymentCallback = paymentCallback;
            ORTPayNotifyHelper.INSTANCE.notifyShowPay(sH5OrderInfo);
            ORTPayNotifyHelper.INSTANCE.addPayCompleteListener(sORTPayCompleteListener);
            Logger2.log(TAG, "showNativePay() called with: sH5OrderInfo = [" + GSON.toJson(sH5OrderInfo) + "], callback = [" + paymentCallback + "]");
        } catch (Exception e) {
            e.printStackTrace();
            runJsCallbackSafety(
                    paymentCallback,
                    new NativeResponse<Object>(
                            -1,
                            e.toString(),
                            null
                    )
            );
        }
    }

    /**
     * Starts activities from VallefenActivity.getContext(); failures are printed and swallowed,
     * and login and requestAuthorizedForRecord still register their listeners afterwards.
     */
    private static void startActivity(Intent intent) {
        try {
            VallefenActivity.getContext().startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A recorder left stopped or failed is released before starting again; the returned code comes
     * from isRecording, so 0 means recording is running.
     */
    public static String startRecord() {
        Logger2.log(TAG, "startRecord() called");
        boolean stoppedOrFailed = WavRecordManager.getInstance(OrtRouter.appContext).isStoppedOrFailed();
        if (stoppedOrFailed) {
            WavRecordManager.getInstance(OrtRouter.appContext).release();
        }
        WavRecordManager.getInstance(OrtRouter.appContext).start();

        return new NativeResponse<Object>(
                isRecording(),
                "",
                ""
        ).toJsonString();
    }

    public static void stopPlay() {
        Logger2.log(TAG, "stopPlay() called");
        sPlayer.stop();
    }

    /**
     * Stops the recorder and reports its path and getDuration value; the duration is sent under
     * the key fileSize.
     */
    public static void stopRecord(String callback) {
        Logger2.log(TAG, "stopRecord() called with: callback = [" + callback + "]");

        WavRecordManager.getInstance(OrtRouter.appContext).stop();
        String recordPath = WavRecordManager.getInstance(OrtRouter.appContext).getRecordPath();
        long duration = WavRecordManager.getInstance(OrtRouter.appContext).getDuration();
        Map<String, Object> map = new HashMap<>();
        map.put("filePath", recordPath);
        map.put("fileSize", duration);
        // Path and duration are read above, before this release of a stopped or failed recorder.
        boolean stoppedOrFailed = WavRecordManager.getInstance(OrtRouter.appContext).isStoppedOrFailed();
        if (stoppedOrFailed) {
            WavRecordManager.getInstance(OrtRouter.appContext).release();
        }
        runJsCallbackSafety(callback, new NativeResponse<Object>(
                0,
                "申请成功",
                map
        ));
    }

    /**
     * Turns the header JSON object into a string map; input that is not an object, or a nested
     * object or null value, throws, which requestWithUrl reports as -1.
     */
    private static Map<String, String> toMap(String header) {
        Map<String, String> map = new HashMap<>();
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(header).getAsJsonObject();
        Set<Map.Entry<String, JsonElement>> entries = jsonObject.entrySet();
        for (Map.Entry<String, JsonElement> entry : entries) {
            map.put(entry.getKey(), entry.getValue().getAsString());
        }
        return map;
    }

    public static int usedCPU() {
        Logger2.log(TAG, "usedCPU() called");
        // The cast drops the fraction, so for example 37.8 becomes 37.
        return (int) CpuUtils.getCpuUsage();
    }

    public static int usedMemory() {
        Logger2.log(TAG, "usedMemory() called");
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        // getTotalPss reports kilobytes; the result is that figure multiplied by 1000.
        return memoryInfo.getTotalPss() * 1000;
    }

    /**
     * Empty or null strings are ignored; other text is URL-decoded as UTF-8 before logging, and
     * only UnsupportedEncodingException is caught here.
     */
    @Keep
    public static void xmLog(String logString) {
        if (!TextUtils.isEmpty(logString)) {
            try {
                String utf8Data = URLDecoder.decode(logString, "utf-8");
                XmLogger.log(utf8Data);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

}
