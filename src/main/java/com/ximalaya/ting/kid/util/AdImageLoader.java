/*
 * Caches advertisement images as PNG files under an "AD" folder in the app cache, each named by a
 * hash of its URL, and fits a cached image onto a splash ImageView. downloadImageAsync fetches an
 * image on a caller-supplied executor and stores it. hasAdCache and getAdCachePath let callers
 * find the stored file. setSplashImage decodes it down-sampled, scales it to the screen width or
 * height and center-crops it. clearAdCache removes the whole folder, and parseColorDrawable turns
 * a color string into a solid or gradient background. Only the save and download methods are
 * instance methods, reached through the singleton.
 */
package com.ximalaya.ting.kid.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaltalor.platform.utils.AppContext;
import com.jaltalor.platform.utils.JaltalorLog;
import com.ximalaya.ting.kid.ScreenUtils;
import com.ximalaya.ting.kid.baseutils.UrlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;

public class AdImageLoader {

    private AdImageLoader() {
    }

    public static AdImageLoader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built the first time getInstance touches this class, and class
     * initialization makes sure it is built once even with concurrent callers.
     */
    private static class SingletonHolder {
        private static final AdImageLoader INSTANCE = new AdImageLoader();
    }

    /**
     * Creates the folder on each call if it is missing, so paths from getAdCachePath stay usable
     * after clearAdCache has deleted it. A failed mkdirs is ignored and the path is still
     * returned.
     */
    public static String getAdCacheDir() {
        File dir = new File(AppContext.getContext().getCacheDir(), "AD");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Finds the largest power-of-two sample size that keeps both decoded sides at or above the
     * request; options must already hold outWidth and outHeight. Example: a source 4000 high and
     * 3000 wide against 1920 by 1080 has halves 2000 and 1500. Size 1 passes both tests and
     * doubles to 2, then 2000 / 2 = 1000 < 1920 stops the loop, so it decodes at 2000 by 1500. An
     * image already within bounds gets 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqHeight, int reqWidth) {
        //decodeFile时可读出图片原始尺寸
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            //计算后inSampleSize为2的幂，即按2次幂等比缩放
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * The same URL always maps to the same file, so a download and a later lookup meet on one
     * path.
     */
    public static String getAdCachePath(String url) {
        return getAdCacheDir() + File.separator + UrlUtils.hash(url) + ".png";
    }

    /**
     * Any exception while building the path, including from the hash or folder creation, is
     * reported as no cache.
     */
    public static boolean hasAdCache(String imageUrl) {
        try {
            return new File(getAdCachePath(imageUrl)).exists();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes the AD folder itself, not only its contents; getAdCacheDir recreates it on next use.
     */
    public static void clearAdCache() {
        FileUtils.deleteRecursively(new File(getAdCacheDir()));
    }

    /**
     * Returns transparent for empty input or any parse error. A full-width comma, when present, is
     * used as the separator instead of the ASCII one. With no separator the whole string is one
     * color; otherwise the colors run top to bottom in order, e.g. "#FFFFFF,#000000" goes from
     * white to black. Entries are not trimmed, so spaces around them make parseColor throw and the
     * result stays transparent.
     */
    public static Drawable parseColorDrawable(String colorStr) {
        Drawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        if (TextUtils.isEmpty(colorStr)) {
            return colorDrawable;
        }
        try {
            String separator = ",";
            if (colorStr.contains("，")) {
                separator = "，";
            }
            if (!colorStr.contains(separator)) {
                //单色
                colorDrawable = new ColorDrawable(Color.parseColor(colorStr));
            } else {
                String[] split = colorStr.split(separator);
                int[] colors = new int[split.length];
                for (int i = 0; i < split.length; i++) {
                    colors[i] = Color.parseColor(split[i]);
                }
                colorDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return colorDrawable;
    }

    /**
     * Returns false, leaving the view untouched, when the file cannot be decoded or has a zero
     * side. On true, the view's layout params are rewritten and the cropped bitmap is set.
     */
    public static boolean setSplashImage(Context context, ImageView imageView, String imagePath) {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        JaltalorLog.debug("SplashADUtil", "widthPixels", widthPixels, "heightPixels", heightPixels);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image bounds without allocating pixels, so the sample size
        // can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = calculateInSampleSize(options, heightPixels, widthPixels);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            Log.w("SplashADUtil", "setAdImageView() bitmap is null. ");
            return false;
        }
        int widthBitmap = bitmap.getWidth();
        int heightBitmap = bitmap.getHeight();
        JaltalorLog.debug("SplashADUtil", "widthBitmap", widthBitmap, "heightBitmap", heightBitmap, options.inSampleSize);
        boolean isLandScape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (heightBitmap == 0 || widthBitmap == 0) {
            return false;
        }
        float scale;
        // Landscape matches the bitmap height to the screen height and portrait matches the width,
        // so the other side usually overflows and is cropped below.
        if (isLandScape) {
            scale = 1.0f * heightPixels / heightBitmap;//以高为基准
        } else {
            scale = 1.0f * widthPixels / widthBitmap;//以宽为基准
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, widthBitmap, heightBitmap, matrix, false);//根据matrix矩阵变换生成新的bitmap
        int newWidthBitmap = newBitmap.getWidth();
        int newHeightBitmap = newBitmap.getHeight();
        JaltalorLog.debug("SplashADUtil", "isLandScape", isLandScape, "newWidthBitmap", newWidthBitmap, "newHeightBitmap", newHeightBitmap);
        // Offsets center the crop. Example: a portrait 1080x1920 screen with a 1000x2000 bitmap
        // gives scale 1.08 and about 1080x2160, so clipY = 120, clipX = 0, and the crop is
        // 1080x1920.
        int clipY = (newHeightBitmap - heightPixels) / 2;
        int clipX = (newWidthBitmap - widthPixels) / 2;
        JaltalorLog.debug("SplashADUtil", "scale", scale, "clipY", clipY, "clipX", clipX);

        // A scaled side shorter than the screen gives a negative offset. Clamping keeps
        // createBitmap inside the source and leaves that side uncropped.
        if (clipY < 0) {//裁剪偏移不小于0
            clipY = 0;
        }
        if (clipX < 0) {
            clipX = 0;
        }
        Bitmap bm = Bitmap.createBitmap(newBitmap, clipX, clipY, newWidthBitmap - clipX * 2, newHeightBitmap - clipY * 2);
        // Portrait sets the width to the screen short side and the height to the crop height.
        // Landscape uses the crop width and the screen long side as the height.
        layoutParams.width = isLandScape ? bm.getWidth() : ScreenUtils.getScreenShortSide(context);
        layoutParams.height = isLandScape ? ScreenUtils.getScreenLongSide(context) : bm.getHeight();
        imageView.setLayoutParams(layoutParams);
        imageView.setImageBitmap(bm);
        return true;
    }

    /**
     * Overwrites filePath. An IOException is only printed, and the absolute path is returned even
     * when nothing was written.
     */
    public String saveBitmapAsPng(Bitmap bm, String filePath) {
        File file = new File(filePath);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    /**
     * Does nothing, and never calls complete, when executor is null.
     */
    public void downloadImageAsync(Executor executor, String url, String filePath, Runnable complete) {
        if (executor == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                try {
                    URL imageUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    is = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    if (bitmap != null) {
                        saveBitmapAsPng(bitmap, filePath);
                    }
                    // complete runs on the executor thread after a successful connection, even if
                    // the stream did not decode and nothing was saved. It is skipped when any
                    // earlier step throws.
                    if (complete != null) {
                        complete.run();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed whether the download succeeded or not.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
}
