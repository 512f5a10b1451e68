/*
 * Runs one share from an Activity. share() stores the content and either saves its bitmap
 * ("download") or goes through doShare. doShare reports an analytics event and asks
 * getPendingDownloads which assets are still missing. If none are missing, it sends at once.
 * Otherwise prepareAndShare loads or writes them in parallel under an 8-second timeout and then
 * sends. Sending means shareToPlatform builds a per-platform content object from the shared
 * ShareContent and cached file paths, then hands it to ShareService. Results come back through
 * innerCallback to the optional result callback, and progress and toasts are shown along the way.
 */
package com.ximalaya.ting.kid.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.bumptech.glide.RequestBuilder;
import com.ximalaya.ting.android.shareservice.ShareContent;
import com.ximalaya.ting.android.shareservice.ShareProgressListener;
import com.ximalaya.ting.android.shareservice.ShareService;
import com.ximalaya.ting.android.shareservice.base.IShareResultCallBack;
import com.ximalaya.ting.android.shareservice.base.ShareFailMsg;
import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.baseutils.glide.GlideRequestBuilder;
import com.ximalaya.ting.kid.baseutils.glide.GlideRequestFactory;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.permission.OnPermissionRequestCallback;
import com.ximalaya.ting.kid.permission.PermissionManager;
import com.ximalaya.ting.kid.system.test.TestModeConfig;
import com.ximalaya.ting.kid.util.BitmapUtils;
import com.ximalaya.ting.kid.util.FileUtils;
import com.ximalaya.ting.kid.util.ImageSaveUtils;
import com.miroria.pad.tingkid.R;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@SuppressWarnings("unused")
public class ShareManager {

    /**
     * Used both as the log tag and as the placeholder value that every preparation Single maps to,
     * so zip gets results of one type.
     */
    private static final String TAG = "o";
    /**
     * Optional outside listener. It may be null or replaced at any time, because innerCallback
     * checks it on each result.
     */
    private IShareResultCallBack resultCallback;
    private ShareProgressListener progressListener;
    private final ShareService shareService;
    private final Activity activity;
    /**
     * imagePath holds the local file written for the share image, or null if none has been
     * written. share() clears it when a different content object arrives. thumbPath is the last
     * thumb file written for a "qq" share.
     */
    private String imagePath, thumbPath;
    private ShareContent shareContent;
    /**
     * This single instance is passed to ShareService on every share and forwards results to
     * whatever resultCallback is set when the result arrives.
     */
    private IShareResultCallBack innerCallback = new IShareResultCallBack() {

        @Override
        public void onShareFail(ShareFailMsg msg) {
            if (resultCallback != null) {
                resultCallback.onShareFail(msg);
            }
        }

        @Override
        public void onShareSuccess() {
            if (resultCallback != null) {
                resultCallback.onShareSuccess();
            }
        }
    };


    /**
     * The service is initialised once with this Activity and reused for all shares made by this
     * manager.
     */
    public ShareManager(Activity activity) {
        this.activity = activity;
        shareService = new ShareService();
        shareService.init(activity);
    }

    private XmLogger.Builder logBuilder;
    private long startTime;

    /**
     * Returns false for every type, so share() calls doShare without asking for permissions.
     */
    private boolean isPermissionRequired(String type) {
        return false;
    }

    /**
     * Used for bit 1: the loaded bytes go into the content's thumb data, so getPendingDownloads
     * stops asking for them.
     */
    private void setImageBytes(byte[] bytes) throws Exception {
        shareContent.setThumbData(bytes);
    }

    /**
     * Used for bit 2: the loaded bytes go into the mini program thumb data.
     */
    private void setThumbBytes(byte[] bytes) throws Exception {
        shareContent.setMiniProgramThumbData(bytes);
    }

    /**
     * Used for bit 4: storing the written path makes later shares of the same content skip the
     * write.
     */
    private void setImagePath(String path) throws Exception {
        this.imagePath = path;
    }

    private void onSavePermissionResult(Bitmap bitmap, boolean allGranted, List grantedList, List deniedList) {
        if (allGranted) {
            saveBitmap(bitmap);
        } else {
            showMessage(R.string.permission_deny_perm_read_sdcard);
        }
    }

    /**
     * Called when the preparation Single is subscribed, so the elapsed time covers loading and
     * writing.
     */
    private void startLog() {
        logBuilder = XmLogger.Builder.buildLog("TingKid", "TingKid").put("logType", "share");
        startTime = SystemClock.uptimeMillis();
    }

    /**
     * Example: typeFlag 5 after 1200 ms logs method "f#5" with msg "1200". Flags go up to 7, so
     * the hex form matches the decimal one.
     */
    private void logFailure(int downloadCode, Throwable e) {
        if (logBuilder != null) {
            long time = SystemClock.uptimeMillis() - startTime;
            logBuilder.put("method", String.format(Locale.getDefault(), "%s#%s",
                    "f", Integer.toHexString(downloadCode))).put("msg", String.valueOf(time));
            XmLogger.log(logBuilder);
        }
        // Cleared after each outcome so a builder is never logged twice.
        logBuilder = null;
    }

    private void logSuccess(int downloadCode) {
        if (logBuilder != null) {
            long time = SystemClock.uptimeMillis() - startTime;
            logBuilder.put("method", String.format(Locale.getDefault(), "%s#%s",
                    "s", Integer.toHexString(downloadCode))).put("msg", String.valueOf(time));
            XmLogger.log(logBuilder);
        }
        logBuilder = null;
    }

    /**
     * Progress is shown on subscribe and hidden on both outcomes; only a success or failure toast
     * follows.
     */
    private void saveBitmap(Bitmap bitmap) {
        ImageSaveUtils.Companion.saveBitmap(bitmap, new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                if (progressListener != null) {
                    progressListener.showProgress();
                }
            }

            @Override
            public void onSuccess(String s) {
                if (progressListener != null) {
                    progressListener.hideProgress();
                }
                showMessage(R.string.download_pic_success);
            }

            @Override
            public void onError(Throwable e) {
                if (progressListener != null) {
                    progressListener.hideProgress();
                }
                showMessage(R.string.download_pic_fail);
            }
        });
    }

    /**
     * The original share type is restored at the end so that platform-specific changes do not leak
     * into the next share of the same content.
     */
    @SuppressLint("WrongConstant")
    private void shareToPlatform(final String type) {
        int origContentType = shareContent.getShareType();
        // Must run before the content objects below are built, because they read the (possibly
        // lowered) share type.
        resetContentType(type);
        ShareContent content;
        try {
            ShareContent.ShareWeixinContent weixinContent;
            switch (type) {
                case "qq":
                    ShareContent.ShareQqContent qqContent = new ShareContent.ShareQqContent(0);
                    content = qqContent;
                    fillQqParams(qqContent);
                    break;
                case "weixinGroup":
                    weixinContent = new ShareContent.ShareWeixinContent(1, shareContent.getShareType());
                    content = weixinContent;
                    fillWeixinParams(weixinContent);
                    break;
                case "tSina":
                    content = new ShareContent.ShareSinaContent();
                    break;
                // Every type other than "qq", "weixinGroup" and "tSina" (including "weixin") takes
                // the mini-program-capable path.
                default:
                    weixinContent = new ShareContent.ShareWeixinContent(0, shareContent.getShareType());
                    content = weixinContent;
                    fillWeixinMiniParams(weixinContent);
                    break;
            }
            shareService.share(type, activity, content, innerCallback);
        } catch (Exception e) {
            e.printStackTrace();
            showTip("分享失败，请稍后尝试！");
        }
        shareContent.setShareType(origContentType);
    }

    /**
     * typeFlag is the bit set from getPendingDownloads. Each set bit adds one Single that loads or
     * writes an asset and stores it back with its setter. Each Single is then switched to the main
     * thread and mapped to TAG, so the zip below can combine them.
     */
    @SuppressLint("CheckResult")
    private void prepareAndShare(final String type, final int typeFlag) {
        io.reactivex.Single<Object> resultSingle = null;
        List<io.reactivex.Single<String>> shareSingleList = new ArrayList<>();
        // Bit 1 loads the thumb source and compresses it as PNG.
        if ((typeFlag & 1) != 0) {
            io.reactivex.Single<String> imageSingle = loadShareImage(shareContent.getThumbSource(), 1)
                    .doOnSuccess(this::setImageBytes)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(s -> TAG);
            shareSingleList.add(imageSingle);
        }
        // Bit 2 loads the mini program thumb source and compresses it as JPEG.
        if ((typeFlag & 2) != 0) {
            io.reactivex.Single<String> thumbSingle = loadShareImage(shareContent.getMiniProgramThumbSource(), 2)
                    .doOnSuccess(this::setThumbBytes)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(s -> TAG);
            shareSingleList.add(thumbSingle);
        }
        // Bit 4 writes the share bitmap to a file and keeps its path.
        if ((typeFlag & 4) != 0) {
            io.reactivex.Single<String> downloadSingle = downloadShareImage()
                    .doOnSuccess(this::setImagePath)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(s -> TAG);
            shareSingleList.add(downloadSingle);
        }
        if (!shareSingleList.isEmpty()) {
            // zip emits only after every Single has succeeded and fails as soon as any one fails,
            // so sharing never runs with a partial set of assets.
            resultSingle = io.reactivex.Single.zip(shareSingleList, results -> results);
        }
        // Reached only when typeFlag had none of bits 1, 2 or 4 set.
        if (resultSingle == null) {
            Logger2.log(TAG, "resultSingle is null");
            showTip("分享失败，请稍后尝试！");
            return;
        }
        // The timeout covers all parallel steps together; when it fires, onError receives a
        // TimeoutException.
        resultSingle.timeout(8, TimeUnit.SECONDS)
                .subscribe(new SingleObserver<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (progressListener != null) {
                            progressListener.showProgress();
                        }
                        startLog();
                    }

                    @Override
                    public void onSuccess(Object s) {
                        if (progressListener != null) {
                            progressListener.hideProgress();
                        }
                        // Every setter has already run in doOnSuccess, so shareToPlatform sees the
                        // loaded bytes and imagePath.
                        shareToPlatform(type);
                        logSuccess(typeFlag);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (progressListener != null) {
                            progressListener.hideProgress();
                        }
                        // A timeout gets its own toast; every other error gets the generic failure
                        // toast.
                        if (e instanceof TimeoutException) {
                            showTip("分享超时，请稍后尝试！");
                        } else {
                            showTip("分享失败，请稍后尝试！");
                        }
                        logFailure(typeFlag, e);
                    }
                });
    }

    /**
     * A saved image is written only after both storage permissions are granted; a denial shows a
     * toast instead.
     */
    private void saveBitmapWithPermission(final Bitmap bitmap) {
        PermissionManager.withActivity(activity)
                .permissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .request((OnPermissionRequestCallback) (allGranted, grantedList, deniedList) -> onSavePermissionResult(bitmap, allGranted, grantedList, deniedList));
    }

    /**
     * Does nothing while no content has been set.
     */
    private void doShare(String type) {
        if (shareContent == null) {
            return;
        }
        // The event is sent before sharing starts and always reports success, whatever the later
        // outcome.
        reportShareEvent(type);
        // Example: the content has a thumb source but no thumb data, and has image data but
        // imagePath is null. That gives 1 | 4 = 5, so prepareAndShare loads the thumb and writes
        // the file first.
        int downloadTag = getPendingDownloads();
        if (downloadTag == 0) {
            shareToPlatform(type);
        } else {
            prepareAndShare(type, downloadTag);
        }
    }

    private void showMessage(int msgId) {
        if (activity != null) {
            showTip(activity.getString(msgId));
        }
    }

    /**
     * BaseActivity shows the message in its own way; any other Activity gets a short
     * application-context Toast; a null activity shows nothing.
     */
    private void showTip(String info) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showToastMessage(info);
        } else if (activity != null) {
            Toast.makeText(activity.getApplicationContext(), info, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only "qq", "weixinGroup" and "weixin" are reported, and only when the content has a
     * non-empty content type.
     */
    private void reportShareEvent(String type) {
        if (shareContent == null || TextUtils.isEmpty(shareContent.getContentType())) {
            return;
        }
        String shareType = null;
        switch (type) {
            case "qq":
                shareType = "qq";
                break;
            case "weixinGroup":
                shareType = "weixinGroup";
                break;
            case "weixin":
                shareType = "weixin";
                break;
            default:
                break;
        }
        if (shareType == null) {
            return;
        }
        new Event()
                .setServiceId("share")
                .setProp("eventId", 8606)
                .setProp("contentType", shareContent.getContentType())
                .setProp("shareType", shareType)
                .setProp("shareUrl", getShareUrl(shareContent))
                .setProp("isSucceed", Boolean.TRUE)
                .send();
    }

    /**
     * Example: "page" with "song" gives "page?contentType=song", and "page?id=1" gives
     * "page?id=1&contentType=song". The value is not URL-encoded.
     */
    public static String appendContentType(String url, String contentType) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (TextUtils.isEmpty(contentType)) {
            return url;
        }
        if (url.contains("?")) {
            return url + "&contentType=" + contentType;
        } else {
            return url + "?contentType=" + contentType;
        }
    }

    private void shareWithPermission(final String type) {
        PermissionManager.withActivity(activity)
                .permissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .request((OnPermissionRequestCallback) (allGranted, grantedList, deniedList) -> onSharePermissionResult(type, allGranted, grantedList, deniedList));
    }

    /**
     * Share type 4 is kept only for the "weixin" type; any other type gets 3. shareToPlatform
     * restores the original type afterwards.
     */
    private void resetContentType(String type) {
        if (shareContent.getShareType() == 4 && !type.equals("weixin")) {
            shareContent.setShareType(3);
        }
    }

    /**
     * Type 1 shares only the local image file from imagePath (req_type 5). Other types write the
     * thumb data to a new timestamped file and pass it with title, summary and URL: req_type 2
     * with the audio URL for type 0, and 1 otherwise.
     */
    private void fillQqParams(ShareContent.ShareQqContent qqContent) {
        Bundle params = new Bundle();
        if (shareContent.getShareType() == 1) {
            params.putInt("req_type", 5);
            params.putString("imageLocalUrl", imagePath);
        } else {
            File thumb = ShareFiles.getShareThumbFile(activity);
            thumbPath = thumb.getAbsolutePath();
            // The thumb bytes must already be in the content, loaded earlier by bit 1 of
            // prepareAndShare.
            FileUtils.writeBytes(thumbPath, shareContent.getThumbData());
            if (shareContent.getShareType() == 0) {
                params.putInt("req_type", 2);
                params.putString("audio_url", shareContent.getAudioUrl());
            } else {
                params.putInt("req_type", 1);
            }
            params.putString("title", shareContent.getTitle());
            params.putString("summary", getShareText(shareContent));
            params.putString("targetUrl", getShareUrl(shareContent));
            params.putString("imageUrl", thumbPath);
        }
        params.putString("appName", activity.getString(R.string.app_name));
        qqContent.setParams(params);
    }

    /**
     * Used for "weixinGroup". Type 1 prefers the written image file and falls back to decoding the
     * raw image data. Type 0 adds the audio URL and page. The remaining fields are filled for
     * every type.
     */
    private void fillWeixinParams(ShareContent.ShareWeixinContent weixinContent) {
        if (shareContent.getShareType() == 1) {
            if (!TextUtils.isEmpty(imagePath)) {
                weixinContent.setLocalImagePath(ShareFiles.toShareUri(imagePath));
            } else {
                byte[] bytes = shareContent.getImageData();
                // This throws if the image data is null, which shareToPlatform catches and shows
                // as a failure toast.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                weixinContent.setLocalBitmap(bitmap);
            }
        } else if (shareContent.getShareType() == 0) {
            weixinContent.setAudioUrl(shareContent.getAudioUrl());
            weixinContent.setAudioPageUrl(getShareUrl(shareContent));
        }
        weixinContent.setTargetUrl(getShareUrl(shareContent));
        weixinContent.setShareType(shareContent.getShareType());
        weixinContent.setSummary(getShareText(shareContent));
        weixinContent.setUrl(getShareUrl(shareContent));
        weixinContent.setTitle(shareContent.getTitle());
        weixinContent.setThumbData(shareContent.getThumbData());
    }

    /**
     * Used for "weixin" and the other default types. Type 4 (kept only for "weixin") builds a mini
     * program share. Other types mirror fillWeixinParams, and title, summary and target URL are
     * set for all.
     */
    private void fillWeixinMiniParams(ShareContent.ShareWeixinContent weixinContent) {
        if (shareContent.getShareType() == 4) {
            weixinContent.setUrl(shareContent.getMiniProgramPath());
            // A missing user name falls back to a fixed placeholder string.
            weixinContent.setMiniProgramUserName(TextUtils.isEmpty(shareContent.getMiniProgramUserName())?"MINI_PROGRAM_ORIGINAL_ID":shareContent.getMiniProgramUserName());
            // The mini program type is 0 in production mode and 2 in any other test mode.
            weixinContent.setMiniProgramType(TestModeConfig.getInstance().isProd() ? 0 : 2);
            weixinContent.setThumbData(shareContent.getMiniProgramThumbData());
        } else {
            if (shareContent.getShareType() == 1) {
                if (!TextUtils.isEmpty(imagePath)) {
                    weixinContent.setLocalImagePath(ShareFiles.toShareUri(imagePath));
                } else {
                    byte[] bytes = shareContent.getImageData();
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    weixinContent.setLocalBitmap(bitmap);
                }
            } else if (shareContent.getShareType() == 0) {
                weixinContent.setAudioUrl(shareContent.getAudioUrl());
                weixinContent.setAudioPageUrl(getShareUrl(shareContent));
            }
            weixinContent.setUrl(getShareUrl(shareContent));
            weixinContent.setThumbData(shareContent.getThumbData());
        }
        weixinContent.setTitle(shareContent.getTitle());
        weixinContent.setSummary(getShareText(shareContent));
        weixinContent.setTargetUrl(getShareUrl(shareContent));
    }

    /**
     * Loads a Glide bitmap on an io thread, then compresses it on a computation thread. Type 2
     * uses the JPEG helper with 128 * 1024 = 131072, and any other type uses the PNG helper with
     * 32.
     */
    @SuppressWarnings("SameParameterValue")
    private Single<byte[]> loadShareImage(Object target, int type) {
        return Single.create((SingleOnSubscribe<Bitmap>) emitter -> loadBitmapInto(target, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(bitmap -> {
                    if (type == 2) {
                        return BitmapUtils.compressToJpegSize(bitmap, 128 * 1024, false);
                    }
                    return BitmapUtils.compressToPngSize(bitmap, 32);
                });

    }

    /**
     * A cached full URL wins. Otherwise the base URL is used, with the content type appended when
     * it is non-null, and that result is cached back into the content. With no full URL and an
     * empty base URL it returns null.
     */
    public static String getShareUrl(
            ShareContent shareContent) {
        if (shareContent == null) {
            return null;
        }
        if (!TextUtils.isEmpty(shareContent.getFullUrl())) {
            return shareContent.getFullUrl();
        }
        if (TextUtils.isEmpty(shareContent.getUrl())) {
            return null;
        }
        String shareUrl;
        if (shareContent.getContentType() == null) {
            shareUrl = shareContent.getUrl();
        } else {
            shareUrl = appendContentType(shareContent.getUrl(),
                    shareContent.getContentType());
            shareContent.setFullUrl(shareUrl);
        }
        return shareUrl;
    }

    /**
     * Only String and Integer models are accepted; anything else throws, which the enclosing
     * Single turns into an error.
     */
    @SuppressWarnings("unchecked")
    private GlideRequestBuilder<Bitmap> buildGlideRequest(Object target) {
        if (target instanceof String || target instanceof Integer) {
            return GlideRequestFactory.withActivity(activity)
                    .asBitmap()
                    .load(target);
        }

        throw new IllegalArgumentException("model is neither a byte[], nor a String. Can't parse to a bitmap.");
    }

    // bit 1: thumb data, bit 2: mini program thumb data, bit 4: local share image file
    @SuppressWarnings("ConstantConditions")
    private int getPendingDownloads() {
        // The result is 0 when every asset is already present, which lets doShare send at once.
        int downloadList = 0;
        if (shareContent.getThumbSource() != null && shareContent.getThumbData() == null) {
            downloadList |= 1;
        }
        if (shareContent.getMiniProgramThumbSource() != null && shareContent.getMiniProgramThumbData() == null) {
            downloadList |= 2;
        }
        // A file is needed when either a bitmap or raw image data exists but nothing has been
        // written yet for this content.
        if ((shareContent.getImageBitmap() != null || shareContent.getImageData() != null) && imagePath == null) {
            downloadList |= 4;
        }
        return downloadList;
    }

    /**
     * The write runs on an io thread; the path it emits is stored by setImagePath.
     */
    private Single<String> downloadShareImage() {
        return Single.create(this::writeShareImage)
                .subscribeOn(Schedulers.io());
    }

    /**
     * VIP-gift content gets a fixed promotional sentence placed before the summary.
     */
    public static String getShareText(ShareContent shareContent) {
        String shareText = shareContent.getSummary();
        if (shareContent.isVipGift()) {
            shareText = "您的好友送您7天VIP，限新用户领取！" + shareText;
        }
        return shareText;
    }

    /**
     * Logs how many preparation steps finished, each reporting the TAG marker.
     */
    static void processShareResults(Object[] results) {
        Logger2.log(TAG, "share prepared: " + (results == null ? 0 : results.length));
    }

    /**
     * On grant the share continues through doShare; on denial only a toast is shown.
     */
    private void onSharePermissionResult(String type, boolean allGranted, List grantedList, List deniedList) {
        if (allGranted) {
            doShare(type);
        } else {
            showMessage(R.string.permission_deny_perm_read_sdcard);
        }
    }

    /**
     * The Glide request is built outside the try, so an unsupported model throws out of the create
     * callback, and RxJava passes that to the emitter as an error.
     */
    private void loadBitmapInto(Object target, SingleEmitter<Bitmap> emitter) throws Exception {
        RequestBuilder<Bitmap> builder = buildGlideRequest(target);
        try {
            // submit().get() blocks until Glide has loaded the bitmap, which is why the load is
            // subscribed on an io thread.
            emitter.onSuccess(builder.submit().get());
        } catch (Exception e) {
            emitter.onError(e);
        }
    }

    /**
     * If only raw bytes exist, they are decoded first, and a decode failure becomes an error. The
     * bitmap is then saved as a new timestamped file and its absolute path is emitted.
     */
    private void writeShareImage(SingleEmitter<String> emitter) throws Exception {
        try {
            File target = ShareFiles.getShareImageFile(activity);
            if (shareContent.getImageBitmap() == null && shareContent.getImageData() != null) {
                byte[] bytes = shareContent.getImageData();
                Bitmap bitmapWrapper = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmapWrapper == null) {
                    emitter.onError(new Throwable("decode byte array failed."));
                    return;
                }
                // The decoded bitmap is cached in the content so later writes and "download" saves
                // can use it.
                shareContent.setImageBitmap(bitmapWrapper);
            }
            if (BitmapUtils.saveBitmap(shareContent.getImageBitmap(), target.getAbsolutePath())) {
                emitter.onSuccess(target.getAbsolutePath());
            } else {
                emitter.onError(new Throwable("write share image failed."));
            }
        } catch (Exception e) {
            emitter.onError(e);
        }
    }

    /**
     * Clears both listeners and the inner callback, so later results and progress updates reach
     * nobody.
     */
    public void release() {
        progressListener = null;
        resultCallback = null;
        innerCallback = null;
    }

    public void setResultCallback(IShareResultCallBack resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void setProgressListener(ShareProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Passing a different content object drops the cached image file path; sharing the same object
     * again reuses it and skips rewriting the file.
     */
    public void share(ShareContent shareContent, String type) {
        if (this.shareContent != shareContent) {
            imagePath = null;
        }
        this.shareContent = shareContent;
        // "download" saves the content bitmap to storage instead of sharing it.
        if ("download".equals(type)) {
            saveBitmapWithPermission(shareContent.getImageBitmap());
        } else {
            if (isPermissionRequired(type)) {
                shareWithPermission(type);
            } else {
                doShare(type);
            }
        }
    }
}
