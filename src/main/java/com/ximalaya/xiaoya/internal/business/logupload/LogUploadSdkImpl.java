/*
 * Uploads a local log file in two asynchronous OkHttp steps. uploadLogFile first checks that the
 * path is non-empty and that the file exists. fetchAuthorization then requests a signature from
 * the sign service and parses the reply with Gson. Only when that yields a non-empty sign does
 * uploadFileInternal post the file as a multipart form, with the sign as the Authorization header.
 * Both requests run on OkHttp's dispatcher threads, so uploadLogFile returns before any network
 * work finishes and hands no result back to its caller.
 */
package com.ximalaya.xiaoya.internal.business.logupload;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.ximalaya.xiaoya.internal.business.config.IConfigSdk;
import com.ximalaya.xiaoya.internal.business.logupload.bean.LogApiAuth;
import com.ximalaya.xiaoya.internal.core.http.callback.BaseCallback;
import com.ximalaya.xiaoya.internal.core.util.JsonUtils;
import com.ximalaya.xiaoya.internal.core.util.XiaoyaLog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@Keep
class LogUploadSdkImpl implements ILogUploadSdk {

    private static final String TAG = "LogUploadSdkImpl";
    /** 签名获取地址 */
    private static final String FETCH_SIGN_ADDRESS = "https://sign-service.example/assistant/cosSign?type=multi";

    /** 日志上传地址 */
    private static final String UPLOAD_ADDRESS = "";

    /** Holder单例 */
    static final class InstanceHolder {
        /**
         * Created when InstanceHolder is first loaded, which happens on the first getInstance
         * call; the JVM runs that class initialization only once, even under concurrent calls.
         */
        public static final LogUploadSdkImpl INSTANCE = new LogUploadSdkImpl();
    }

    /**
     * 获取单例
     *
     * @return the singleton instance
     */
    public static LogUploadSdkImpl getInstance() {
        return LogUploadSdkImpl.InstanceHolder.INSTANCE;
    }

    /**
     * Returns at once on a null or empty path or on a missing file. Otherwise the outcome shows
     * only in the log, since a failed fetch reaches an onFail that does nothing.
     */
    @Override
    public void uploadLogFile(String fileFullName) {
        if (TextUtils.isEmpty(fileFullName)) {
            XiaoyaLog.info(TAG, "fileFullName is empty");
            return;
        }

        XiaoyaLog.info(TAG, "fileFullName = " + fileFullName);
        // 检查文件是否存在
        File file = new File(fileFullName);
        if (!file.exists()) {
            XiaoyaLog.info(TAG, "logFile does not exist");
            return;
        }

        // 获取文件上传鉴权
        fetchAuthorization(new BaseCallback<LogApiAuth>() {
            @Override
            public void onSuccess(LogApiAuth logApiAuth) {
                // A null bean, null data or empty sign stops the chain here, so nothing is
                // uploaded.
                if (logApiAuth == null || logApiAuth.getData() == null || TextUtils.isEmpty(logApiAuth.getData().getSign())) {
                    XiaoyaLog.info(TAG, "fetchAuthorization onSuccessLogApiAuth 失败");
                    return;
                }

                // 文件上传
                XiaoyaLog.info(TAG, "fetchAuthorization onSuccessAuthorization");
                // The file was only checked for existence; OkHttp reads its bytes later, when it
                // writes the request body.
                uploadFileInternal(fileFullName, file, logApiAuth.getData().getSign());
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
            }
        });
    }

    /**
     * 获取日志上传鉴权
     * @param callback 鉴权回调, 获取鉴权的结果通过{@param callback}返回
     */
    private void fetchAuthorization(BaseCallback<LogApiAuth> callback) {
        // A new client is built per call, so this request shares no connection pool or dispatcher
        // with the upload request.
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(FETCH_SIGN_ADDRESS)
                .build();
        XiaoyaLog.info(TAG, "start fetchAuthorization");
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XiaoyaLog.info(TAG, "fetchAuthorization onFailure");
                callback.onFail(-1, "fetchAuthorization onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                XiaoyaLog.info(TAG, "fetchAuthorization onResponse");

                // string() reads the whole body. An IOException thrown here propagates out of
                // onResponse into OkHttp, so the callback gets neither onSuccess nor onFail.
                String body = response.body().string();
                if (!TextUtils.isEmpty(body)) {
                    LogApiAuth logApiAuth = null;
                    try {
                        logApiAuth = JsonUtils.JsonHolder.getGson().fromJson(body, LogApiAuth.class);
                    } catch (Exception e) {
                        XiaoyaLog.info(TAG, "fetchAuthorization onResponse json 解析失败" + e.getMessage());
                    }
                    // An empty body or a JSON parse failure leaves logApiAuth null, and then
                    // neither callback method is called.
                    if (logApiAuth != null) {
                        callback.onSuccess(logApiAuth);
                    }
                }
            }
        });
    }

    // 文件上传的实现代码 (上传日志文件)
    private void uploadFileInternal(String fileFullName, File logFile, String authorization) {
        OkHttpClient mOkHttpClient = new OkHttpClient();

        // Builds two form parts: a plain text field with the value "upload", and the file itself
        // under "filecontent" with the full path as its filename.
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(
                        "",
                        "upload"
                )
                .addFormDataPart(
                        "filecontent",
                        fileFullName,
                        RequestBody.create(MediaType.parse("multipart/form-data"), logFile)
                )
                .build();

        Date date = new Date();
        String prefixFormat = "yyyy-MM-dd";
        SimpleDateFormat dateFormat = new SimpleDateFormat(prefixFormat);
        String fdate = dateFormat.format(date);
        // fname groups uploads by day: "mini_sdk_" followed by the current date in yyyy-MM-dd
        // form, in the device's default time zone.
        String fname = "mini_sdk_" + fdate;
        String uploadLogName = "mini_sdk_" + new SimpleDateFormat("").format(date);

        // The path is productId/deviceId/fname/uploadLogName.log, with both IDs read from
        // IConfigSdk at upload time and appended to UPLOAD_ADDRESS.
        String url = UPLOAD_ADDRESS + String.format("%s/%s/%s/%s.log", IConfigSdk.Holder.getIns().getProductID(), IConfigSdk.Holder.getIns().getDeviceId(), fname, uploadLogName);
        Request request = new Request.Builder()
                .header("Authorization", authorization)
                .url(url)
                .post(requestBody)
                .build();
        XiaoyaLog.info(TAG, "start upload: fileFullName=" + fileFullName + ", url=" + url);
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XiaoyaLog.info(TAG, "upload fail");
            }

            // Any HTTP response is logged as success, whatever its status code; only transport
            // errors reach onFailure, and neither outcome is passed back.
            @Override
            public void onResponse(Call call, Response response) {
                XiaoyaLog.info(TAG, "upload success");
            }
        });
    }
}
