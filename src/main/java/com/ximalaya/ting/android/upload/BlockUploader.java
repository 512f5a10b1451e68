/*
 * Uploads one local file to the server in chunks and can resume from a saved progress record. run
 * restores any saved offset and chunk contexts, opens the file for reading, and then calls
 * uploadBlock. uploadBlock gets a token if none is held, reads and posts the chunk at the current
 * offset, and stores the returned ctx in contexts. It then saves progress and calls itself for the
 * next offset. Once the offset reaches the file length, makeFile posts the joined ctx list to
 * merge the file. Each post returns before its callback runs, so the whole loop happens as nested
 * calls on the thread that called run.
 */
package com.ximalaya.ting.android.upload;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.util.DigestUtils;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.upload.common.UploadUrls;
import com.ximalaya.ting.android.upload.cache.RecordStore;
import com.ximalaya.ting.android.upload.cache.UploadConfig;
import com.ximalaya.ting.android.upload.callback.ResponseListener;
import com.ximalaya.ting.android.upload.http.HttpClient;
import com.ximalaya.ting.android.upload.http.ProgressListener;
import com.ximalaya.ting.android.upload.http.ResultCallback;
import com.ximalaya.ting.android.upload.http.UploadResponse;
import com.ximalaya.ting.android.upload.model.MkFileResponse;
import com.ximalaya.ting.android.upload.model.PutBlockResponse;
import com.ximalaya.ting.android.upload.model.TokenResponse;
import com.ximalaya.ting.android.upload.model.UploadFileRecord;
import com.ximalaya.ting.android.upload.model.UploadItem;
import com.ximalaya.ting.android.upload.stat.StatReporter;
import com.ximalaya.ting.android.upload.util.NetworkUtils;
import com.ximalaya.ting.android.upload.util.Params;
import com.ximalaya.ting.android.upload.util.PathUtil;
import com.ximalaya.ting.android.upload.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 分片上传类
 * */
public final class BlockUploader implements Runnable {

    private final HttpClient httpClient;
    private final UploadConfig config;
    /**
     * Created once with chunkSize bytes and reused for every chunk; a shorter last chunk uses only
     * its first length bytes.
     */
    private final byte[] buffer;
    private final ResponseListener callback;
    private final com.ximalaya.ting.android.upload.callback.ProgressListener progressListener;
    private final UploadOptions options;
    private final String uploadKey;
    /**
     * Taken when the uploader is built and compared with the saved record, so a file changed since
     * the last attempt discards the saved progress.
     */
    private final long lastModified;
    /**
     * Key under which progress is saved in and removed from config.recordStore.
     */
    private final String recordKey;
    /**
     * Block上传的
     * */
    private String[] contexts;

    private UploadItem uploadItem;

    private File file;

    private final long fileLength;
    /**
     * header请求头
     * */
    private final Params headers;

    /**
     * Holds the token, the server ip and the contexts; it stays null until run calls
     * restoreRecord, and while it is null getToken returns an empty string.
     */
    private UploadFileRecord uploadRecord;
    /**
     * RandomAccessFile可以对同一块进行分片
     * */
    private RandomAccessFile randomAccessFile ;
    /**
     * MD5 hex of the chunk most recently read, compared with the md5 the server echoes back for
     * that chunk.
     */
    private String blockMd5;
    private PutBlockResponse blockResponse;

    public BlockUploader(HttpClient httpClient, UploadConfig config, UploadItem uploadItem, final ResponseListener listener,
                  com.ximalaya.ting.android.upload.callback.ProgressListener progressListener, UploadOptions options, String recordKey) {
        this.httpClient = httpClient;
        this.config = config;
        this.uploadItem = uploadItem;
        this.recordKey = recordKey;
        this.file = new File(uploadItem.getFilePath());
        this.fileLength = this.file.length();
        this.uploadKey = uploadItem.getUploadKey();
        this.headers = new Params();
        this.randomAccessFile = null;

        // Every final result goes through this wrapper, so the file handle is closed before the
        // caller's listener hears about it.
        callback = new ResponseListener() {
            @Override
            public void onResponse(String key, UploadResponse response, JSONObject responseData) {
                //上传结束后，如果接口回调了则close掉用于读取文件的类
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                listener.onResponse(key, response, responseData);
            }
        };
        this.options = options == null ? UploadOptions.createDefault() : options;
        this.progressListener = progressListener;
        buffer = new byte[config.chunkSize];

        // One ctx slot per chunk, rounding up: fileLength 10 with chunkSize 4 gives (10+3)/4 = 3
        // slots, and an empty file gives none.
        this.contexts = new String[(int) ((fileLength + config.chunkSize - 1) / config.chunkSize)];
        this.lastModified = file.lastModified();
    }


    /**
     * 递归读取并上传文件
     * @param offset 标识上传到第几个块了
     * @param retry 重试次数限制
     * */
    private void uploadBlock(final long offset, final int retry) {
        // Checked on every entry, so cancellation is seen before each chunk, each retry and the
        // final merge.
        if (isCancelled()) {
            UploadResponse response = UploadResponse.cancelled(getToken());
            callback.onResponse(uploadKey, response, null);
            return;
        }
        if (getToken() == null || TextUtils.isEmpty(getToken())) {
            // On failure requestUploadToken has already reported the response through callback, so
            // this only stops.
            if(requestUploadToken() < 0) {
                return;
            }
        }

        // Reaching the file length means every slot in contexts is filled; an empty file comes
        // here at once.
        if (offset == fileLength) {
            //文件上传成功后，合并文件，通知回调结果
            ResultCallback resultCallback = new ResultCallback() {
                @Override
                public void onResult(final UploadResponse response, JSONObject responseData) {
                    response.file = true;
                    response.uploadedChunks = retry;
                    response.uploadedBytes = fileLength;
                    String uploadId = null;
                    if (file != null) {
                        uploadId = file.getName();
                        response.uploadId = uploadId;
                        if (!TextUtils.isEmpty(uploadId) && uploadId.contains(".")) {
                            // The token field receives the file name from its last dot onward,
                            // e.g. "song.mp3" gives ".mp3".
                            response.token = uploadId.substring(uploadId.lastIndexOf("."), uploadId.length());
                        }
                    }
                    StatReporter.report(response);
                    // If the device is offline, waitStrategy blocks while it waits for the
                    // network; if it is still offline the error is reported, otherwise the checks
                    // below run on the same response.
                    if (response.isNetworkError()) {
                        if (!NetworkUtils.isNetworkAvailable()) {
                            options.waitStrategy.onDone();
                            if (!NetworkUtils.isNetworkAvailable()) {
                                //网络错误回传给回调层进行后续处理
                                callback.onResponse(uploadKey, response, responseData);
                                return;
                            }
                        }
                    }
                    // The record is cleared on success so a later run starts fresh; if Gson cannot
                    // parse the body, the result is still reported with a null MkFileResponse.
                    if (response.isSuccess()) {
                        clearRecord();
                        MkFileResponse mkFileResponse = null;
                        try {
                            mkFileResponse = new Gson().fromJson(responseData.toString(), MkFileResponse.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        response.setMkFileResponse(mkFileResponse);
                        callback.onResponse(uploadKey, response, responseData);
                        return;
                    }
                    // The merge allows one more attempt than a chunk does, and the counter carries
                    // over from the chunk retries: with threadCount 3 and retry 3 after the
                    // chunks, one more merge is tried.
                    if (response.isRetryable() && retry < (config.threadCount + 1)) {
                        uploadBlock(offset, retry + 1);
                        return;
                    }
                    callback.onResponse(uploadKey, response, responseData);
                }
            };
            makeFile(resultCallback, options.cancelSignal);
        } else {
            //如果offset还未到文件末尾，继续读取并发送文件
            final int length = (int) getBlockSize(offset);
            readAndSend(offset, length,
                    new ProgressListener() {
                        @Override
                        public void onProgress(long transferred, long total) {
                            // Progress is given in bytes from the start of the file: at offset
                            // 4194304 with 1000 bytes sent, the listener gets 4195304.
                            progressListener.onProgress(uploadKey, offset + transferred, total);
                        }
                    },
                    new ResultCallback() {
                        @Override
                        public void onResult(UploadResponse r, JSONObject responseData) {
                            r.uploadedChunks = retry;
                            r.totalChunks = length;
                            StatReporter.report(r);
                            if (r.isNetworkError()) {
                                if (!NetworkUtils.isNetworkAvailable()) {
                                    options.waitStrategy.onDone();
                                    if (!NetworkUtils.isNetworkAvailable()) {
                                        //网络错误回传给回调层进行后续处理
                                        callback.onResponse(uploadKey, r, responseData);
                                        return;
                                    }
                                }
                            }
                            // A cancelled post is reported as it is and never retried.
                            if (r.isCancelled()) {
                                callback.onResponse(uploadKey, r, responseData);
                                return;
                            }
                            //根据接口返回结果，判读是否需要重试，达到最大重试次数则返回错误信息
                            if (!isBlockSuccess(r, responseData)) {
                                //如果签名过期，重新获取签名之后上传
                                if (r.status == 401 && retry < config.threadCount) {
                                    uploadRecord.setTokenResponse(null);
                                    clearRecord();
                                    uploadBlock(0, retry + 1);
                                    return;
                                }
                                // shouldRetry covers 2xx to 4xx replies other than 400 whose body
                                // does not parse; isRetryable covers whatever UploadResponse deems
                                // retryable; both are bounded by threadCount.
                                if ((shouldRetry(r, responseData) || r.isRetryable()) && retry < config.threadCount) {
                                    uploadBlock(offset, retry + 1);
                                    return;
                                }
                                callback.onResponse(uploadKey, r, responseData);
                                return;
                            }

                            if (responseData == null && retry < config.threadCount) {
                                uploadBlock(offset, retry + 1);
                                return;
                            }

                            blockResponse = PutBlockResponse.parse(responseData);

                            // Because && binds tighter than ||, a chunk is accepted when its ctx
                            // is non-empty and its md5 matches, or once the retry budget is used
                            // up; otherwise the same offset is sent again.
                            if (blockResponse != null && !TextUtils.isEmpty(blockResponse.getCtx()) && blockResponse.getMd5().equals(blockMd5)
                                    || retry >= config.threadCount) {
                                // Offsets advance by whole chunks, so offset / chunkSize is the
                                // slot index: offset 8 with chunkSize 4 gives slot 2.
                                final int idx = (int) (offset / config.chunkSize);
                                contexts[idx] = blockResponse.getCtx();
                                uploadRecord.setServerIp(blockResponse.getServerIp());
                                // The saved offset points past this chunk, so a resumed run starts
                                // with the next one; retry is passed on unchanged, so one budget
                                // covers the whole file.
                                saveRecord(offset + length);
                                uploadBlock(offset + length, retry);
                            } else {
                                uploadBlock(offset, retry + 1);
                            }
                        }
                    }, options.cancelSignal);
        }
    }


    /**
     * 解析返回结果
     * */
    private int parseToken(final UploadResponse response) {
        // Returns -1 when there is no JSON, when ret is negative or when the token is empty;
        // otherwise it keeps the token in uploadRecord.
        if (response.json == null) {
            return -1;
        }
        Type type = new TypeToken<TokenResponse>() {
        }.getType();
        TokenResponse tokenResponse = new Gson().fromJson(response.json.toString(), type);
        if (tokenResponse == null || tokenResponse.getRet() < 0 || TextUtils.isEmpty(tokenResponse.getToken())) {
            return -1;
        }
        uploadRecord.setTokenResponse(tokenResponse);
        // saveRecord returns at once for offset 0, so the token is first stored along with the
        // first chunk's progress.
        saveRecord(0);
        return tokenResponse.getRet();
    }

    /**
     * 读取文件块并上传
     * @param offset 文件已经读取到的位置
     * @param length 文件需要读取的块大小
     * */
    private void readAndSend(final long offset, int length, final ProgressListener progressListener, final ResultCallback callback, final CancelCheck isCancelled) {
        //从文件的offset开始读取文件
        try {
            // Reuses the handle opened in run, moving it to this chunk's start before reading into
            // the shared buffer.
            randomAccessFile.seek(offset);
            randomAccessFile.read(buffer, 0, length);
        } catch (IOException e) {
            e.printStackTrace();
            this.callback.onResponse(uploadKey, UploadResponse.error(e, getToken()), null);
            return;
        }

        // Only the first length bytes are hashed, because the buffer may still hold bytes from a
        // larger earlier chunk.
        this.blockMd5 = DigestUtils.md5Hex(java.util.Arrays.copyOf(buffer, length));
        String url = UploadUrls.mkBlockUrl();
        Logger.i("cf_test", "updateToken:" + url);
        sendBinaryBlock(url, buffer, 0, length, progressListener, callback, isCancelled);
    }


    /**
     * Nothing is saved without a store, at offset 0, or before restoreRecord has created
     * uploadRecord.
     */
    private void saveRecord(long offset) {
        if (config.recordStore == null || offset == 0
                || uploadRecord == null) {
            return;
        }
        uploadRecord.setContexts(contexts);
        uploadRecord.setModifyTime(lastModified);
        uploadRecord.setOffset(offset);
        uploadRecord.setSize(fileLength);
        config.recordStore.save(recordKey, uploadRecord);
    }

    /**
     * Returns the offset to resume from, or 0 after installing a new empty record; it also
     * replaces contexts with the saved array when resuming.
     */
    private long restoreRecord() {
        if (config.recordStore == null) {
            uploadRecord = new UploadFileRecord(file);
            return 0;
        }
        UploadFileRecord r = config.recordStore.get(recordKey);
        if (r == null) {
            uploadRecord = new UploadFileRecord(file);
            return 0;
        }
        long offset = r.getOffset();
        long recordedModifyTime = r.getModifyTime();
        long recordedSize = r.getSize();
        String[] recordedContexts = r.getContexts();
        String severIp = r.getServerIp();
        //判断记录里的参数是否正确，异常则返回0并且清除记录
        if (offset == 0 || recordedModifyTime != lastModified
                || recordedSize != fileLength || recordedContexts == null
                || recordedContexts.length == 0
                || isRecordExpired(recordedModifyTime)
                || (recordedContexts.length > 0
                && !TextUtils.isEmpty(recordedContexts[0]) && TextUtils.isEmpty(severIp))) {
            // The saved progress is dropped if the file's mtime or size differ, if no contexts
            // were saved, if the file's modify time is over a week old, or if a first ctx exists
            // without a server ip.
            clearRecord();
            uploadRecord = new UploadFileRecord(file);
            return 0;
        }
        uploadRecord = r;
        //使用对象中返回的mkBlock，继续执行上传操作，mkBlock参数包括token，ctx,host等
        contexts = uploadRecord.getContexts();
        // The first saved ctx must be present and must not be the text "null"; otherwise the
        // record is discarded.
        if (!TextUtils.isEmpty(contexts[0]) && !"null".equals(contexts[0])) {
            return offset;
        }
        clearRecord();
        uploadRecord = new UploadFileRecord(file);
        return 0;
    }

    private void clearRecord() {
        if (config.recordStore == null) {
            return;
        }
        config.recordStore.remove(recordKey);
    }


    private void sendTextBlock(String url, byte[] localBytes, int offset, int length, final ProgressListener progressListener, final ResultCallback resultCallback, CancelCheck cancelCheck) {
        // headers is one shared Params object, so each post rewrites these values before sending.
        headers.putValue("Content-Type", "text/plain");
        headers.putValue("XimaAuthorization", getToken());
        if (uploadRecord != null && !TextUtils.isEmpty(uploadRecord.getServerIp())) {
            headers.putValue("x-clamper-server-ip", uploadRecord.getServerIp());
        }
        // postBytes returns the response directly, and the callback then runs on this same thread.
        UploadResponse response = httpClient.postBytes(url, localBytes, offset, length, headers, getToken(), fileLength,
                progressListener, cancelCheck);
        resultCallback.onResult(response, response.json);
    }
    private void sendBinaryBlock(String url, byte[] block, int offset, int length, final ProgressListener progressListener, final ResultCallback callback, CancelCheck cancelCheck) {
        headers.putValue("Content-Type", "application/octet-stream");
        headers.putValue("XimaAuthorization", getToken());
        if (uploadRecord != null && !TextUtils.isEmpty(uploadRecord.getServerIp())) {
            headers.putValue("x-clamper-server-ip", uploadRecord.getServerIp());
        }
        UploadResponse response = httpClient.postBytes(url, block, offset, length, headers, getToken(), fileLength,progressListener, cancelCheck);
        callback.onResult(response, response.json);
    }

    /**
     * 获取签名
     * */
    private int requestUploadToken() {
        // The token is requested by POST with an empty form body; the file's name, length and
        // upload type are passed in the URL.
        RequestBody filetypeForm = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "");
        String url = UploadUrls.tokenUrl(file.getName(), file.length(), uploadItem.getUploadType());
        if (!TextUtils.isEmpty(uploadItem.getCallerType())) {
            // The optional caller type is added to the URL as an extra query parameter.
            url = url + "&callerType=" + uploadItem.getCallerType();
        }
        Logger.i("cf_test", "updateToken:" + url);
        Request.Builder tokenRequest = new Request.Builder()
                .url(url)
                .post(filetypeForm);
        UploadResponse response = httpClient.execute(tokenRequest, null, null, file.length());
        // A failed token request is reported to the listener here, and -1 tells uploadBlock to
        // stop.
        if (parseToken(response) < 0) {
            boolean isDebug = ConstantsOpenSdk.isDebug;
            callback.onResponse(uploadKey, response, response.json);
            return -1;
        }
        return 0;
    }


    /**
     * With fileLength 10 and chunkSize 4, offset 8 gives 2 and offset 4 gives 4.
     */
    private long getBlockSize(long offset) {
        long bytesLeft = this.fileLength - offset;
        return bytesLeft >= config.chunkSize ? config.chunkSize : bytesLeft;
    }

    /**
     * 获取签名
     * */
    private String getToken() {
        return uploadRecord != null && uploadRecord.getTokenResponse() != null
                && !TextUtils.isEmpty(uploadRecord.getTokenResponse().getToken()) ? uploadRecord.getTokenResponse().getToken() : "";
    }

    private static boolean isBlockSuccess(UploadResponse response, JSONObject responseData) {
        // A chunk counts as done only with HTTP 200, no error and a body that PutBlockResponse can
        // parse.
        return response.status == 200 && response.error == null && isValidBlockResponse(responseData);
    }

    private static boolean isValidBlockResponse(JSONObject response) {
        return PutBlockResponse.parse(response) != null;
    }

     private boolean isCancelled() {
        return options.cancelSignal.isCancelled();
    }

    /**
     * 判断重试条件
     * */
    private static boolean shouldRetry(UploadResponse response, JSONObject responseData) {
         return response.status < 500 && response.status >= 200 && !isValidBlockResponse(responseData) && response.status != 400;
    }

    /**
     * 一周算失效
     * */
    private boolean isRecordExpired(long lastModifyTime) {
        // Seven days in milliseconds is 604800000, which still fits in int arithmetic.
        long recordExpiredTime = 7 * 24 * 60 * 60 * 1000;
        long currentTimeMillis = System.currentTimeMillis();
        return currentTimeMillis - lastModifyTime > recordExpiredTime;
    }

    /**
     * 合并文件
     * */
    private void makeFile(final ResultCallback resultCallback, CancelCheck cancelCheck) {
        String url;
        // Body such as "ctxList=c0,c1,c2", listing the chunk contexts in file order.
        byte[] _bytes = ("ctxList=" + StringUtils.join(contexts, ",")).getBytes();
        // Video files are merged through a separate endpoint.
        if (PathUtil.isVideoPath(file.getAbsolutePath())) {
            url = UploadUrls.videoMkFileUrl(file.length(), PathUtil.toUrlPath(file.getPath()));
        } else {
            url = UploadUrls.mkFileUrl(file.length(), PathUtil.toUrlPath(file.getPath()));
        }
        Logger.i("cf_test", "updateToken:" + url);
        final ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(UploadResponse r, JSONObject responseData) {
                // A failed merge removes the saved progress, though the contexts still held in
                // memory are kept for a retry by uploadBlock.
                if (!r.isSuccess()) {
                    clearRecord();
                }
                resultCallback.onResult(r, responseData);
            }
        };
        sendTextBlock(url, _bytes, 0, _bytes.length, null, callback, cancelCheck);
    }

    @Override
    public void run() {
        // The record is restored before anything else so that getToken and contexts reflect the
        // saved state; the file must be open before uploadBlock reads from it.
        long offset = restoreRecord();
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            this.callback.onResponse(uploadKey, UploadResponse.error(e, getToken()), null);
            return;
        }
        uploadBlock(offset, 0);
    }
}
