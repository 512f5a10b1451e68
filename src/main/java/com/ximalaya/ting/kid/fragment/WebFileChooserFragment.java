/*
 * Hosts a customer-care page in a WebView and answers the page's file-input requests with an
 * image, either taken by the camera or picked from the gallery. The chrome client stores the
 * page's callback, in single-Uri or Uri-array form, and opens a source dialog; the choice requests
 * permissions, then starts the camera (request code 1) or gallery (request code 2), and
 * onActivityResult hands the resulting Uri to whichever callback is stored. Dialog cancel,
 * permission denial and a cancelled result answer the callbacks with empty values through
 * resetFileCallbacks. Loading a page also schedules a 15-second check that shows an error if
 * content is still not visible.
 */
package com.ximalaya.ting.kid.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.ximalaya.ting.kid.permission.OnPermissionRequestCallback;
import com.ximalaya.ting.kid.permission.PermissionManager;
import com.ximalaya.ting.kid.util.FileUtils;
import com.ximalaya.ting.kid.util.KeyboardUtil;
import com.miroria.pad.tingkid.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class WebFileChooserFragment extends BaseWebFragment {
    /**
     * Single-Uri callback from openFileChooser; while it is non-null, openChooser ignores further
     * requests.
     */
    private ValueCallback<Uri> uriCallback;
    /**
     * Uri-array callback from onShowFileChooser; a new request simply replaces it.
     */
    private ValueCallback<Uri[]> uriArrayCallback;
    /**
     * Read only in the request-code-3 branch of onActivityResult, where it is the result when no
     * Intent came back.
     */
    String pendingImageUrl;
    Uri cameraImageUri;
    /**
     * Empty until the source dialog points it at compress.jpg in the image cache directory;
     * openGallery deletes whatever is at this path before picking.
     */
    String compressImagePath = "";

    private KeyboardUtil keyboardUtil;

    /**
     * Queries the picked content Uri for its file-path column on the calling thread, since
     * loadInBackground is called directly, and turns that path into a file Uri, creating an empty
     * file if none exists. Returns null when the cursor is null or any step throws, and also when
     * the path column is null, after showing a toast.
     */
    private Uri resolveImageUri(Intent data) {
        String[] projection = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(activity.getApplicationContext(), data.getData(), projection, null, null,
                null);
        Cursor cursor = loader.loadInBackground();
        if (cursor == null) return null;
        try {
            int imageColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The result of moveToFirst is not checked; on an empty cursor getString throws and
            // the catch returns null.
            cursor.moveToFirst();
            String imagePath = cursor.getString(imageColumnIndex);
            if (imagePath != null) {
                File file = ensureFile(imagePath, compressImagePath);
                return Uri.fromFile(file);
            } else {
                showToast2("获取图片失败");
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Answers any pending callback with an empty result so the page stops waiting. Both are
     * cleared here; openChooser refuses new requests while uriCallback is set.
     */
    private void resetFileCallbacks() {
        if (uriCallback != null) {
            try {
                uriCallback.onReceiveValue(Uri.EMPTY);
            } catch (Exception ignored) {
            }
        }
        if (uriArrayCallback != null) {
            try {
                uriArrayCallback.onReceiveValue(new Uri[0]);
            } catch (Exception ignored) {
            }
        }
        uriCallback = null;
        uriArrayCallback = null;
    }

    /**
     * Deletes any earlier compressed image, then opens the gallery under request code 2; if the
     * Intent cannot be started, the pending callbacks are answered empty at once.
     */
    private void openGallery() {
        try {
            FileUtils.deleteRecursively(new File(compressImagePath));
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 2);
        } catch (Exception ignored) {
            resetFileCallbacks();
        }
    }

    /**
     * Decodes in two passes: the first, with inJustDecodeBounds, only fills outWidth and
     * outHeight; a sample size is then chosen from those and the screen size, and the second pass
     * decodes the reduced bitmap.
     */
    private Bitmap decodeScaledBitmap(String pathName, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHight = windowManager.getDefaultDisplay().getHeight() * screenWidth;
        options.inSampleSize = calculatePowerOfTwoSampleSize(options, screenWidth, screenHight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * Returns a File for pathName, creating an empty file there if none exists; a failed create is
     * ignored and the File is still returned.
     */
    public static File ensureFile(String pathName, String compressImagePath) {
        File file = new File(pathName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException ignored) {
            }
        }
        return file;
    }

    /**
     * Computes a lower bound from the pixel count and an upper bound from the side lengths, with
     * -1 meaning no limit (bounds 1 and 128). Example: a 4000x3000 image with maxWidth 1000 and
     * maxHeight 2000000 gives lowerBound ceil(sqrt(12000000/2000000)) = 3 and upperBound min(4, 3)
     * = 3, so 3 is returned; an upper bound below the lower returns the lower.
     */
    private int calculateSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxHeight == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxHeight));
        int upperBound = (maxWidth == -1) ? 128 : (int) Math.min(Math.floor(w / maxWidth), Math.floor(h / maxWidth));

        if (upperBound < lowerBound) {
            return lowerBound;
        }

        if ((maxHeight == -1) && (maxWidth == -1)) {
            return 1;
        } else if (maxWidth == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Rounds the raw size up: to the next power of two when it is at most 8 (3 becomes 4, 5
     * becomes 8), otherwise to the next multiple of 8 (9 becomes 16, 17 becomes 24). A raw size of
     * 0 or less yields 1.
     */
    private int calculatePowerOfTwoSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int ret = calculateSampleSize(options, maxWidth, maxHeight);
        if (ret <= 8) {
            int power = 1;
            while (power < ret) {
                power <<= 1;
            }
            return power;
        } else {
            return 8 * ((ret + 7) / 8);
        }
    }

    /**
     * Uses kid/images on external storage when it is mounted, else the activity cache directory,
     * creating the folder (or replacing a plain file of that name) before returning a File for
     * name inside it. Returns null for an empty name or when no directory is available; the file
     * itself is not created.
     */
    private File getTempImageFile(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        File dir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory() + "/kid/images";
            dir = new File(path);
        } else {
            dir = (activity == null) ? null : activity.getCacheDir();
        }
        if (dir == null) {
            return null;
        }

        if (!dir.exists()) {
            dir.mkdirs();
        } else if (dir.isFile()) {
            dir.delete();
            dir.mkdirs();
        }

        File file = new File(dir, name);

        return file;
    }

    @Override
    protected String getInitialUrl() {
        return getString(R.string.title_customer_care);
    }

    @Override
    protected String getPageUrl() {
        return getAccountService().getCustomerCareUrl();
    }

    /**
     * Item 0 starts the camera permission flow and item 1 the gallery one. Outside touches do not
     * close the dialog, and both the cancel button and a back-press answer the pending callbacks
     * empty so the page does not keep waiting.
     */
    protected final void showImageSourceDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setItems(new String[]{"拍照", "相册"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        requestCameraPermission();
                        break;
                    case 1:
                        requestStoragePermission();
                        break;
                }
                // Points compressImagePath at compress.jpg inside the image cache directory,
                // creating that directory first.
                compressImagePath = ImagePaths.imageCacheDir;

                File file = new File(compressImagePath);
                file.mkdirs();
                compressImagePath = compressImagePath + "compress.jpg";
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                resetFileCallbacks();
            }
        });
        AlertDialog dlg = dialog.create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resetFileCallbacks();
            }
        });
        dlg.show();
    }

    private void requestStoragePermission() {
        PermissionManager
                .withActivity(activity)
                .permissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .request((OnPermissionRequestCallback) (granted, grantedPermissions, deniedPermissions) -> onStoragePermissionResult(granted, grantedPermissions, deniedPermissions));
    }

    /**
     * Camera capture asks for storage access too, because the photo is written to a file and later
     * re-encoded in place.
     */
    private void requestCameraPermission() {
        PermissionManager
                .withActivity(activity)
                .permissions("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE")
                .request((OnPermissionRequestCallback) (granted, grantedPermissions, deniedPermissions) -> onCameraPermissionResult(granted, grantedPermissions, deniedPermissions));
    }

    /**
     * On denial the callbacks are answered empty before the toast, so the page's file input is not
     * left blocked.
     */
    private void onStoragePermissionResult(boolean granted, List grantedPermissions, List deniedPermissions) {
        if (granted) {
            openGallery();
        } else {
            resetFileCallbacks();
            showToastFromRes(R.string.permission_deny_perm_read_sdcard);
        }
    }

    private void onCameraPermissionResult(boolean granted, List grantedPermissions, List deniedPermissions) {
        if (granted) {
            launchCamera();
        } else {
            resetFileCallbacks();
            showToastFromRes(R.string.permission_deny_perm_camera_storage);
        }
    }

    @SuppressLint("CommitPrefEdits")
    private void launchCamera() {
        try {
            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File pictureFile;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getActivity() != null) {
                pictureFile = getTempImageFile("tmp.jpg");
                Uri captureUri = FileProvider.getUriForFile(
                        getActivity(),
                        getActivity().getPackageName() + ".fileprovider",
                        pictureFile);
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            } else {
                pictureFile = getTempImageFile("tmp.jpg");
                Uri captureUri = Uri.fromFile(pictureFile);
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            }

            SharedPreferences sharedPreferences = activity.getSharedPreferences("sobotConfig",
                    Context.MODE_PRIVATE);
            sharedPreferences.edit().putString("sobot_imagePaths", pictureFile.getAbsolutePath()).commit();
            pictureFile.getParentFile().mkdirs();
            cameraImageUri = Uri.fromFile(pictureFile);
            startActivityForResult(intentFromCapture, 1);
        } catch (Exception e) {
            // Any failure while preparing or starting the capture, such as no camera app or a null
            // output file, ends in this toast.
            showToastFromRes(R.string.no_camera);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result from any request answers the callbacks empty and stops here.
        if (resultCode == Activity.RESULT_CANCELED) {
            resetFileCallbacks();
            return;
        }
        switch (requestCode) {
            // Gallery result: each callback that is present gets the resolved Uri, resolveImageUri
            // running once per callback, and both are cleared afterwards. A null from
            // resolveImageUri is passed on as is.
            case 2:
                if (data == null) {
                    resetFileCallbacks();
                    return;
                }
                if (uriCallback != null) {
                    try {
                        uriCallback.onReceiveValue(resolveImageUri(data));
                    } catch (Exception ignored) {
                    }
                }
                if (uriArrayCallback != null) {
                    try {
                        uriArrayCallback.onReceiveValue(new Uri[]{resolveImageUri(data)});
                    } catch (Exception ignored) {
                    }
                }
                uriCallback = null;
                uriArrayCallback = null;
                break;
            // Applies only while an array callback is pending; otherwise the base class handles
            // it. The result is the Intent's data string, pendingImageUrl when no Intent came
            // back, or null when the result code is not RESULT_OK.
            case 3:
                if (uriArrayCallback == null) {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }
                Uri[] uris = null;
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        if (pendingImageUrl != null) {
                            uris = new Uri[]{Uri.parse(pendingImageUrl)};
                        }
                    } else {
                        String dataString = data.getDataString();
                        if (dataString != null) {
                            uris = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
                try {
                    uriArrayCallback.onReceiveValue(uris);
                } catch (Exception ignored) {
                }
                uriArrayCallback = null;
                break;
            // Camera result: reads back the saved path, downscales the photo and re-encodes it as
            // JPEG at quality 100 over the same file, then hands cameraImageUri to the callbacks.
            // A missing file shows a toast; an exception while re-encoding answers the callbacks
            // empty.
            case 1:
                SharedPreferences sharedPreferences = activity.getSharedPreferences("sobotConfig",
                        Context.MODE_PRIVATE);
                String pictureFilePath = sharedPreferences.getString("sobot_imagePaths", "");
                File picture = new File(pictureFilePath);
                if (picture.exists()) {
                    Bitmap bitmap = decodeScaledBitmap(picture.getAbsolutePath(), activity.getApplication());
                    try {
                        FileOutputStream fos = new FileOutputStream(picture.getAbsolutePath());
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                        if (uriCallback != null) {
                            try {
                                uriCallback.onReceiveValue(cameraImageUri);
                            } catch (Exception ignored) {
                            }
                        }

                        if (uriArrayCallback != null) {
                            try {
                                uriArrayCallback.onReceiveValue(new Uri[]{cameraImageUri});
                            } catch (Exception ignored) {
                            }
                        }
                        uriCallback = null;
                        uriArrayCallback = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        resetFileCallbacks();
                    }
                } else {
                    showToast2("请重新选择或拍摄");
                    resetFileCallbacks();
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the KeyboardUtil attached in onViewCreated, so its lifetime matches the view's.
        keyboardUtil.release();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // File access is turned on for the WebView, and the chrome client set below routes the
        // page's file inputs to the image source dialog.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setNeedInitialFocus(true);
        webView.getSettings().setSupportZoom(true);//支持屏幕缩放
        webView.getSettings().setBuiltInZoomControls(true);//支持缩放
        webView.getSettings().setLoadWithOverviewMode(true);//缩放至屏幕大小
        webView.getSettings().setUseWideViewPort(true);//将图片调整到适合WebView的大小
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {//不显示webview缩放按钮
            webView.getSettings().setDisplayZoomControls(false);
        }
        webView.setWebChromeClient(new FileChooserChromeClient());

        keyboardUtil = new KeyboardUtil(activity);
        keyboardUtil.attach();
    }

    /**
     * Shows a slow-network error unless the content has become visible by the time it runs.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (isContentVisible()) {
                return;
            }
            showErrorFor(new RuntimeException("网络过慢"));
        }
    };

    @Override
    protected void loadPage() {
        super.loadPage();

        // The timeout is scheduled from inside a posted task, so its 15 000 ms count starts only
        // when that task runs.
        postTask(new Runnable() {
            @Override
            public void run() {
                postTaskDelayed(timeoutTask, 15 * 1000);
            }
        });
    }

    /**
     * openFileChooser fills the single-Uri callback and onShowFileChooser the array callback; both
     * then open the image source dialog.
     */
    public class FileChooserChromeClient extends WebChromeClient {
        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            // Clearing first means the guard in openChooser never blocks this path, so a new
            // request replaces any earlier single callback.
            uriCallback = null;
            openChooser(valueCallback, acceptType);
        }

        public void openChooser(ValueCallback valueCallback, String acceptType) {
            if (uriCallback != null) {
                return;
            }
            uriCallback = valueCallback;
            showImageSourceDialog();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true tells the WebView the request is handled and the callback will be
            // answered later.
            uriArrayCallback = filePathCallback;
            showImageSourceDialog();
            return true;
        }
    }

    /**
     * Both paths are built once, when the class loads, from the external storage directory.
     */
    public static class ImagePaths {
        public static final String externalStorageRoot = Environment.getExternalStorageDirectory() + "/";

        public static final String imageCacheDir = externalStorageRoot + "cache/image/";
    }
}
