/*
 * Hosts the customer-care web page in a WebView and answers the page's file-upload requests with a
 * camera photo or a gallery image. ChooserChromeClient stores the page's pending callback in one
 * of two fields and shows a choice dialog; requestCameraPermission and
 * requestStoragePermissionThenPick check permissions before launching the camera or gallery
 * Intent, and onActivityResult hands the resulting file URI back to the page. A cancelled dialog,
 * a cancelled activity or a denied permission goes through resetFileCallbacks, which answers the
 * page with an empty result and clears both fields. Camera photos are re-decoded at a reduced
 * sample size and rewritten in place before delivery.
 */
package com.ximalaya.ting.kid.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.util.KeyboardUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CustomerCareFragment extends AbstractWebViewFragment {

    /**
     * Pending callback from the single-Uri openFileChooser form; it is held until a result or an
     * empty answer is delivered, then set back to null.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Pending callback from onShowFileChooser, which expects an array of URIs; it follows the same
     * deliver-then-null lifecycle as filePathCallback.
     */
    private ValueCallback<Uri[]> filePathCallbacks;

    String folderPath = "";
    /**
     * Read only in result case 3, as the fallback URI when the returned Intent is null.
     */
    String lastUri;
    Uri cameraUri;

    @Override
    protected String getPageTitle() {
        return getString(R.string.title_customer_care);
    }

    @Override
    protected String getPageUrl() {
        return getAccountService().getCustomerCareUrl();
    }

    @Override
    protected void loadInitialUrl() {
        super.loadInitialUrl();

        // Removing the task before posting keeps repeated loads from stacking timers, so only one
        // 15000 ms countdown is pending at a time.
        if (uiHandler != null) {
            uiHandler.removeCallbacks(timeoutTask);
            uiHandler.postDelayed(timeoutTask, 15 * 1000);
        }
    }

    public static class Paths {
        /**
         * Evaluated once when the class is initialised, and built with a trailing slash so the
         * subdirectory can be appended directly.
         */
        public static final String externalRoot = Environment.getExternalStorageDirectory() + "/";
        public static final String cacheImageDir = externalRoot + "cache/image/";
    }

    private Runnable timeoutTask = new ScrollTimeoutTask(this);

    public class ChooserChromeClient extends WebChromeClient {

        /**
         * Delegates with an empty accept type, so both short forms end in the guarded two-argument
         * version.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // While a single-Uri request is still pending, a new one is ignored rather than
            // replacing it.
            if (filePathCallback != null) return;
            filePathCallback = uploadMsg;
            hasPageUrl();
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Clearing the field first lets the two-argument call pass its guard, so this form
            // always replaces any pending request.
            filePathCallback = null;
            openFileChooser(uploadMsg, acceptType);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Returning true tells the WebView that this client owns the request and will answer
            // the callback later.
            filePathCallbacks = filePathCallback;
            hasPageUrl();
            return true;
        }
    }

    /**
     * Both choices are handled by ChooserItemClickListener. Because touching outside is disabled,
     * the dialog can only be cancelled with the back key, which runs the cancel listener and
     * releases the page's pending callback.
     */
    protected final void hasPageUrl() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The two items read "take photo" and "album"; their order is the index the click listener
        // receives.
        builder.setItems(new String[]{"拍照", "相册"}, new ChooserItemClickListener(this));
        builder.setNegativeButton("取消", new ChooserCancelClickListener(this));
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(d -> resetFileCallbacks());
        dialog.show();
    }

    /**
     * When both storage permissions are already held, the gallery opens at once; otherwise request
     * code 0 resumes the flow in onRequestPermissionsResult.
     */
    final void requestStoragePermissionThenPick() {
        boolean[] permissionResults = new boolean[2];
        permissionResults[0] = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        permissionResults[1] = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (permissionResults[0] && permissionResults[1]) {
            openGallery();
        } else {
            String[] permissions = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermissions(permissions, 0);
        }
    }

    /**
     * All three permissions must be held to open the camera directly; otherwise request code 1
     * resumes the flow in onRequestPermissionsResult.
     */
    final void requestCameraPermission() {
        boolean[] permissionResults = new boolean[3];
        permissionResults[0] = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        permissionResults[1] = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        permissionResults[2] = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (permissionResults[0] && permissionResults[1] && permissionResults[2]) {
            openCamera();
        } else {
            String[] permissions = new String[] {Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermissions(permissions, 1);
        }
    }

    /**
     * An empty value is delivered to each pending callback so the page's file input is released,
     * and both fields are cleared so the next chooser request passes the guard in openFileChooser.
     * Exceptions thrown by the callbacks are swallowed so that the clearing still happens.
     */
    final void resetFileCallbacks() {
        if (filePathCallback != null) {
            try {
                filePathCallback.onReceiveValue(Uri.EMPTY);
            } catch (Exception e) {
            }
        }
        if (filePathCallbacks != null) {
            try {
                filePathCallbacks.onReceiveValue(new Uri[0]);
            } catch (Exception e) {
            }
        }
        filePathCallback = null;
        filePathCallbacks = null;
    }

    private void openGallery() {
        try {
            new File(folderPath).mkdirs();
            // Result code 2 routes the picked image to the gallery branch of onActivityResult.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            resetFileCallbacks();
        }
    }

    @SuppressLint("CommitPrefEdits")
    private void openCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File tmp;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getActivity() != null) {
                tmp = getTempFile("tmp.jpg");
                Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", tmp);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            } else {
                tmp = getTempFile("tmp.jpg");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmp));
            }
            // The absolute path is saved to preferences and read back in result case 1, so the
            // camera result can be located from preferences rather than from this instance's
            // fields.
            activity.getSharedPreferences("sobotConfig", Context.MODE_PRIVATE)
                    .edit().putString("sobot_imagePaths", tmp.getAbsolutePath()).commit();
            tmp.getParentFile().mkdirs();
            cameraUri = Uri.fromFile(tmp);
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            showToastFromRes(R.string.hint_permission_system_storage);
        }
    }

    /**
     * Prefers a "kid/images" folder on mounted external storage and falls back to the app cache
     * directory. Returns null for an empty name or when neither root is available.
     */
    private File getTempFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) return null;
        File root = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            root = new File(Environment.getExternalStorageDirectory() + "/kid/images");
        } else if (activity != null) {
            root = activity.getCacheDir();
        }
        if (root == null) return null;
        if (!root.exists()) {
            root.mkdirs();
        } else if (root.isFile()) {
            root.delete();
            root.mkdirs();
        }
        return new File(root, fileName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancellation clears the pending callbacks whatever the request code was.
        if (resultCode == Activity.RESULT_CANCELED) {
            resetFileCallbacks();
        } else {
            Uri resultUri = null;
            switch (requestCode) {
                // Gallery pick: the same resolved URI goes to whichever callback form is pending.
                // getUriFromIntent may return null, and that null is delivered as it is.
                case 2:
                    if (data != null) {
                        if (filePathCallback != null) {
                            try {
                                filePathCallback.onReceiveValue(getUriFromIntent(data));
                            } catch (Exception e) {
                            }
                        }
                        if (filePathCallbacks != null) {
                            try {
                                filePathCallbacks.onReceiveValue(new Uri[]{getUriFromIntent(data)});
                            } catch (Exception e) {
                            }
                        }
                        filePathCallback = null;
                        filePathCallbacks = null;
                    } else {
                        resetFileCallbacks();
                    }
                    break;
                case 3:
                    // When an array callback is pending, the result's data string is used, or
                    // lastUri if the Intent is null; a cancelled or empty result delivers null.
                    // Without a pending callback, the result is passed to the parent class.
                    if (filePathCallbacks != null) {
                        if (resultCode == Activity.RESULT_OK) {
                            if (data == null) {
                                if (lastUri != null) resultUri = Uri.parse(lastUri);
                            } else {
                                String imageResult = data.getDataString();
                                if (imageResult != null) resultUri = Uri.parse(imageResult);
                            }
                        }
                        try {
                            filePathCallbacks.onReceiveValue(resultUri == null ? null : new Uri[]{resultUri});
                        } catch (Exception e) {
                        }
                        filePathCallbacks = null;
                        break;
                    } else {
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    }
                case 1:
                    // The photo is re-decoded at a sampled size and written back over the same
                    // file as a JPEG at quality 100, which shrinks large captures before upload.
                    // If decoding yields null, compress throws, and the catch clears both
                    // callbacks.
                    String imagePaths = activity.getSharedPreferences("sobotConfig", Context.MODE_PRIVATE).getString("sobot_imagePaths", "");
                    File cameraFile = new File(imagePaths);
                    if (cameraFile.exists()) {
                        Bitmap bitmapOptions = decodeSampledBitmap(cameraFile.getAbsolutePath(), activity.getApplication());
                        try {
                            FileOutputStream ops = new FileOutputStream(cameraFile.getAbsolutePath());
                            try {
                                bitmapOptions.compress(Bitmap.CompressFormat.JPEG, 100, ops);
                            } finally {
                                ops.close();
                            }
                            if (filePathCallback != null) {
                                try {
                                    filePathCallback.onReceiveValue(cameraUri);
                                } catch (Exception e2) {
                                }
                            }
                            if (filePathCallbacks != null) {
                                try {
                                    filePathCallbacks.onReceiveValue(new Uri[]{cameraUri});
                                } catch (Exception e3) {
                                }
                            }
                            filePathCallback = null;
                            filePathCallbacks = null;

                        } catch (Exception e) {
                            e.printStackTrace();
                            resetFileCallbacks();

                            return;
                        }
                        break;
                    }

                    // Reached when the saved camera file does not exist, or when the request code
                    // matches no case; both clear the callbacks after showing "please choose or
                    // shoot again".
                    showToast2("请重新选择或拍摄");
                    resetFileCallbacks();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // webViewHelper is created in onViewCreated, so this release assumes onViewCreated ran for
        // this view.
        webViewHelper.release();
        super.onDestroyView();
    }

    private KeyboardUtil webViewHelper;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // An empty grantResults array, as delivered for an interrupted request, counts as denied.
        boolean granted = grantResults.length > 0;
        for (int i : grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }

        // Code 0 comes from the storage request and code 1 from the camera request. A denial
        // clears the pending callbacks and shows a hint, and any other code is ignored.
        switch (requestCode) {
            case 0:
                if (granted) {
                    openGallery();
                } else {
                    resetFileCallbacks();
                    showToastFromRes(R.string.hint_storage_permission);
                }
                break;
            case 1:
                if (granted) {
                    openCamera();
                } else {
                    resetFileCallbacks();
                    showToastFromRes(R.string.hint_camera_permission);
                }
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setNeedInitialFocus(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // Pinch zoom stays enabled through the built-in controls while their on-screen buttons are
        // hidden.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }

        // Routes the page's file inputs to this fragment's chooser dialog.
        webView.setWebChromeClient(new ChooserChromeClient());

        webViewHelper = new KeyboardUtil(activity);
        webViewHelper.attach();
    }

    /**
     * The first decode only fills outWidth and outHeight, without allocating pixels. The value
     * named height is the display width and the value named width is the display height times the
     * display width; they are passed as minSideLength and maxNumOfPixels.
     */
    private Bitmap decodeSampledBitmap(String mFilePath, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mFilePath, options);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getWidth();
        int width = wm.getDefaultDisplay().getHeight() * height;
        options.inSampleSize = computeSampleSize(options, height, width);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(mFilePath, options);
    }

    /**
     * Sizes up to 8 are raised to the next power of two, and larger sizes to the next multiple of
     * 8. For example, 3 becomes 4, 5 becomes 8, and 11 becomes (11+7)/8*8 = 16.
     */
    private int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            for (roundedSize = 1; roundedSize < initialSize; roundedSize <<= 1) {
                ;
            }

        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * A value of -1 means no limit for that argument. For a 4000x3000 image with minSideLength
     * 1080 and maxNumOfPixels 2073600, lowerBound is ceil(sqrt(12000000/2073600)) = 3 and
     * upperBound is min(floor(3.70), floor(2.77)) = 2; because 2 < 3, the result is 3.
     */
    private int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = (double) options.outWidth;
        double h = (double) options.outHeight;
        int lowerBound = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / (double) maxNumOfPixels));
        int upperBound = minSideLength == -1 ? 128 : (int) Math.min(Math.floor(w / (double) minSideLength), Math.floor(h / (double) minSideLength));
        if (upperBound < lowerBound) {
            return lowerBound;
        } else {
            return maxNumOfPixels == -1 && minSideLength == -1 ? 1 : (minSideLength == -1 ? lowerBound : upperBound);
        }
    }

    /**
     * Creates an empty file at folderPath only if nothing exists there, ignores an IOException,
     * and returns the File for that path in every case.
     */
    public static File createFile(String folderPath, String fileName) {
        File destDir = new File(folderPath);
        if (!destDir.exists()) {
            try {
                destDir.createNewFile();
            } catch (IOException e) {
            }
        }
        return destDir;
    }

    /**
     * Resolves the picked content URI to a filesystem path through the "_data" column.
     * loadInBackground runs synchronously on the calling thread. It returns null when the query
     * yields no cursor, when the path is null (after a "failed to get image" toast), or when any
     * exception occurs.
     */
    private Uri getUriFromIntent(Intent data) {
        String[] proj = new String[] { "_data" };
        CursorLoader loader = new CursorLoader(activity.getApplicationContext(), data.getData(), proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        if (cursor == null) {
            return null;
        } else {
            try {
                int index = cursor.getColumnIndexOrThrow("_data");
                cursor.moveToFirst();
                String path = cursor.getString(index);
                if (path == null) {
                    showToast2("获取图片失败");
                    return null;
                }

                // The picked path is passed as createFile's folder argument. Because a file
                // already exists there, the returned File points at the picked image itself.
                File destFile = createFile(path, folderPath);
                return Uri.fromFile(destFile);
            } catch (Exception e) {
            } finally {
                if (cursor != null) cursor.close();
            }
            return null;
        }
    }
}
