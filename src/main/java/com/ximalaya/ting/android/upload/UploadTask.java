/*
 * Uploads the files of one IToUploadObject in order on the executor thread and turns each result
 * into manager callbacks. run checks every item. An item whose local file exists and that still
 * lacks its result is uploaded through BlockUploader; one with no usable file and no result ends
 * the pass with an error; one already done gets a synthetic client-error response. Responses go
 * through MainThreadCallback to responseListener on the main thread, which records URLs or ids on
 * the upload object and reports success or failure. progressListener turns byte counts into a
 * percent status.
 */
package com.ximalaya.ting.android.upload;

import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.upload.cache.UploadConfig;
import com.ximalaya.ting.android.upload.callback.ActionListener;
import com.ximalaya.ting.android.upload.callback.ProgressListener;
import com.ximalaya.ting.android.upload.callback.ResponseListener;
import com.ximalaya.ting.android.upload.common.ImageType;
import com.ximalaya.ting.android.upload.http.HttpClient;
import com.ximalaya.ting.android.upload.http.UploadResponse;
import com.ximalaya.ting.android.upload.model.IToUploadObject;
import com.ximalaya.ting.android.upload.model.UploadItem;
import com.ximalaya.ting.android.upload.util.ThreadUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class UploadTask implements Runnable {

    private final IToUploadObject uploadObject;
    private final UploadConfig config;
    private final HttpClient uploader;

    private CancelCheck cancelCheck;

    private ActionListener retryDelay;

    private  UploadOptions session;

    private UploadManager manager;

    /**
     * Takes the config, client, cancel check and retry delay from the manager, so every task
     * shares them. Field initializers run before this body, so progressListener is already set
     * when session is built.
     */
    public UploadTask(IToUploadObject uploadObject, UploadManager uploadManager){
        manager = uploadManager;
        this.uploadObject = uploadObject;

        config = manager.getConfig();
        uploader = manager.getUploader();

        cancelCheck = manager.getCancelCheck();
        retryDelay = manager.getRetryDelay();

        session = new UploadOptions(null, "", true, progressListener, cancelCheck, retryDelay);
    }

    @Override
    public void run() {
        List<UploadItem> listItem = uploadObject.getUploadItems();

        // Items are handled sequentially; BlockUploader.run is called directly, so each upload
        // finishes before the next item starts.
        for (UploadItem item : listItem) {
            // An item needs an upload when its file exists and it lacks its result: a dubshow
            // image still has no fileUrl, and any other type still has uploadId 0.
            if (!TextUtils.isEmpty(item.getFilePath()) && new File(item.getFilePath()).exists()
                    && ((!ImageType.dubshowImage.getName().equals(item.getUploadType()) && item.getUploadId()==0) || ImageType.dubshowImage.getName().equals(item.getUploadType()) && TextUtils.isEmpty(item.getFileUrl()))
                    ) {
                final File file = new File(item.getFilePath());

                final String recorderKey = config.nameGenerator.generateName(file.getAbsolutePath(), file);

                Logger.i("cf_test", "recorderKey:" + recorderKey+ "____file:" +item.getFilePath());

                final long fileSize = file.length();

                ResponseListener callback = new MainThreadCallback(responseListener, fileSize, this);

                new BlockUploader(uploader, config, item, callback,progressListener, session, recorderKey).run();
            } else if ((ImageType.audio.getName().equals(item.getUploadType()) && item.getUploadId()==0) || (!ImageType.audio.getName().equals(item.getUploadType()) && TextUtils.isEmpty(item.getFileUrl()))) {// 参数缺少
                manager.onItemError(uploadObject, "上传文件丢失！");
                break;
            } else{
                // The item already has its result, so a client-error response is fed through the
                // same callback path instead of uploading.
                final long fileSize = item.getFileSize();
                ResponseListener callback = new MainThreadCallback(responseListener, fileSize, this);
                callback.onResponse(item.getUploadKey(), UploadResponse.clientError(), null);
            }
        }

    }

    /**
     * Reposts each response to the main thread and logs any throwable from the wrapped listener,
     * so it doesn't escape on the main thread.
     */
    private static  class MainThreadCallback implements ResponseListener {

        final ResponseListener callback;

        MainThreadCallback(ResponseListener callback,
                           long fileSize, UploadTask task) {
            long time = System.currentTimeMillis();
            this.callback = callback;

            WeakReference<UploadTask> wr = new WeakReference<UploadTask>(task);
        }

        @Override
        public void onResponse(final String key, final UploadResponse info, final JSONObject response) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onResponse(key, info, response);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }

                }
            });
        }
    }

    private ResponseListener responseListener = new ResponseListener() {
        @Override
        public void onResponse(String key, UploadResponse response, JSONObject jsonObject) {

            // The upload key identifies the item; unknown keys are ignored.
            UploadItem uploadItem =  uploadObject.getUploadItem(key);

            if (null == uploadItem) {
                return;
            }

            if (null != response.getMkFileResponse()) {

                // For dubshow, chaosVideo and header types, both a file URL and a file id are
                // stored, and success is reported only when setFileUploadUrl returns true. Other
                // types store just the file id through setFileUploadId under the same rule. A
                // response without callback data is an error.
                if((ImageType.dubshowImage.getName().equals(uploadItem.getUploadType()) || ImageType.chaosVideo.getName().equals(uploadItem.getUploadType()) || ImageType.header.getName().equals(uploadItem.getUploadType())) && null != response.getMkFileResponse().getCallbackData()){
                    if (TextUtils.isEmpty(response.getMkFileResponse().getFileUrl())) {
                        manager.onItemError(uploadObject,"服务端返回没有上传后的文件地址！");
                        return;
                    }
                    if(uploadObject.setFileUploadUrl(key, response.getMkFileResponse().getFileUrl(),response.getMkFileResponse().getCallbackData().getFileId())){
                        manager.onItemSucceeded(uploadObject);
                    }
                } else if (null != response.getMkFileResponse().getCallbackData()) {// 普通上传成功
                    if(uploadObject.setFileUploadId(key,response.getMkFileResponse().getCallbackData().getFileId())){
                        manager.onItemSucceeded(uploadObject);
                    }
                } else {
                    manager.onItemError(uploadObject, "服务端返回没有上传id！");
                }
                return;
            }

            // Status 2000 reports success only when no item is still missing its result. The type
            // test inside the loop uses each item's own type.
            if(response.status == 2000){
                boolean isFinish = true;
                for (UploadItem item : uploadObject.getUploadItems()){
                    if(item.getUploadId() == 0 && !ImageType.dubshowImage.getName().equals(item.getUploadType())){
                        isFinish = false;
                    }
                    if(TextUtils.isEmpty(item.getFileUrl()) && ImageType.dubshowImage.getName().equals(item.getUploadType())){
                        isFinish = false;
                    }
                }
                if(isFinish){
                    manager.onItemSucceeded(uploadObject);
                }
                return;
            }

            // 网络状态错误
            if (response.isNetworkError()) {
                manager.onItemError(uploadObject, "网络错误！");
                return;
            }

            // Server errors share the network-error message; otherwise the response's own error
            // text is used when it is present, and the generic message is used last.
            if (response.isServerError()) {
                manager.onItemError(uploadObject, "网络错误！");
                return;
            }
            if (!TextUtils.isEmpty(response.error)) {
                manager.onItemError(uploadObject, response.error);
                return;
            }
            manager.onItemError(uploadObject, "网络错误！");
        }
    };

    private ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(String uploadKey, long uploadBytes, long totalBytes) {

            // The percent adds the bytes already uploaded by earlier items to this item's bytes.
            // With 400 already done, 100 sent now and a total of 1000, percent is 0.5 and the
            // status is 50.
            double percent = ((float) uploadBytes + uploadObject.getHadUploadedSize()) / uploadObject.getTotalSize();

            Logger.e("cf_test", "percent:" + percent+ "____bytesWritten:" +uploadBytes + "____mObjectToUpload.getHadUploadedSize():" +uploadObject.getHadUploadedSize()+ "____mObjectToUpload.getTotalSize():" +uploadObject.getTotalSize());
            // At 95% or more, the byte count passed on is set to 96% of the total, e.g. 960 of
            // 1000, while the status still uses the real percent. So the forwarded progress never
            // reaches the total from here.
            if (percent >= 0.95) {
                uploadBytes = (long) (uploadObject.getTotalSize() * 0.96d);
            }
            manager.onItemStatus(uploadObject,(int)(percent*100));
            manager.getProgressListener().onProgress(uploadKey,uploadBytes,uploadObject.getTotalSize());
        }
    };



}
