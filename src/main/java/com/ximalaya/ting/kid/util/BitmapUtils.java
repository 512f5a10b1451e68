/*
 * Static helpers that shrink bitmaps to a byte budget, save them to files and compress image files
 * in place. compressToPngSize shrinks the pixel size, while compressToJpegSize lowers JPEG quality
 * by binary search. compressImageAsync runs on its own thread: it decodes the file with a sample
 * size bounded by a memory estimate, turns it upright with readExifRotation, and writes it back
 * over the same path through saveBitmapCompressed. The two save methods choose PNG or JPEG by
 * whether a name contains ".png".
 */
package com.ximalaya.ting.kid.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

public class BitmapUtils {

    /**
     * Both methods are called on the worker thread started by compressImageAsync, not on the
     * caller's thread.
     */
    public interface CompressCallback {

        void onSuccess(Uri uri);

        void onError();
    }

    /**
     * size is in kilobytes. PNG ignores the quality value, so only rescaling can shrink the
     * output. Each pass rescales the current bitmap to a w by h square, starting at 200 by 200 and
     * stepping down by 10. The last attempt is 90 by 90; once w reaches 80 the loop stops and
     * returns the latest bytes, even if they still exceed the limit. Aspect ratio is not kept.
     */
    public static byte[] compressToPngSize(Bitmap map,int size){
        int w = 200;
        int h = 200;
        size = size * 1024;
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        map.compress(Bitmap.CompressFormat.PNG, 100, arrayOutputStream);
        while (arrayOutputStream.toByteArray().length > size) {
            if (h > 80 && w > 80) {
                arrayOutputStream.reset();
                int width = map.getWidth();
                int height = map.getHeight();
                // Scales are taken from the bitmap produced by the previous pass, so each result
                // is exactly w by h.
                float scaleW = (float) w / width;
                float scaleH = (float) h / height;
                Matrix matrix = new Matrix();
                matrix.postScale(scaleW, scaleH);
                map = Bitmap.createBitmap(map, 0, 0, width, height, matrix, true);
                map.compress(Bitmap.CompressFormat.PNG, 100, arrayOutputStream);
                w -= 10;
                h -= 10;
            } else {
                break;
            }
        }
        return arrayOutputStream.toByteArray();
    }

    /**
     * maxSize is in bytes. Quality 100 is tried first and returned if it fits. Otherwise quality 0
     * gives the smallest size, and only if that is below maxSize is quality searched between 0 and
     * 100; if even quality 0 is too big, the quality-0 bytes are returned.
     */
    public static byte[] compressToJpegSize(Bitmap map, long maxSize, boolean recycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        map.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (baos.size() > maxSize) {
            baos.reset();
            map.compress(Bitmap.CompressFormat.JPEG, 0, baos);
            long sizeLowerBound = baos.size();
            if (sizeLowerBound < maxSize) {
                int left = 0;
                int right = 100;
                int middle = 0;
                // A too-large probe moves right below middle, and a small-enough one moves left
                // above it; an exact hit stops at once. For example, the first probe is at 50, and
                // if that is too large, right becomes 49.
                while (left < right) {
                    middle = (left + right) / 2;
                    baos.reset();
                    map.compress(Bitmap.CompressFormat.JPEG, middle, baos);
                    long size = baos.size();
                    if (size == maxSize) {
                        break;
                    } else if (size > maxSize) {
                        right = middle - 1;
                    } else {
                        left = middle + 1;
                    }
                }

                // the last probe was too large: compress again at the upper bound
                if (right == middle - 1) {
                    baos.reset();
                    map.compress(Bitmap.CompressFormat.JPEG, right, baos);
                }
            }
        }

        byte[] bytes = baos.toByteArray();
        // Recycled only after the bytes are copied out, and only when the caller asked.
        if (recycle && !map.isRecycled()) {
            map.recycle();
        }
        return bytes;
    }


    /**
     * Returns at once; a null uri does nothing and calls neither callback.
     */
    public static void compressImageAsync(final Uri uri, final CompressCallback compressCallback) {
        if (uri == null) {
            return;
        }
        new Thread("compressImage") {
            @Override
            public void run() {
                File file;
                // An absolute uri must carry a scheme that File(URI) accepts, such as file; a
                // relative one is used as a plain path.
                if (uri.isAbsolute()) {
                    file = new File(URI.create(uri.toString()));
                } else {
                    file = new File(uri.toString());
                }
                if (!file.exists()) {
                    if (compressCallback != null) {
                        compressCallback.onError();
                    }
                    return;
                }
                final int MAX_IMAGE_REQUIRED_MEMORY = 1200 * 1000 * 4;//max memory allocate 4.8MB

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                options.inJustDecodeBounds = true;
                Bitmap bitmap;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                // Estimated at four bytes per pixel. A 4000 by 3000 image gives 48,000,000 bytes,
                // above the 4,800,000 limit, so inSampleSize becomes (int) sqrt(12) = 3.
                int byteCount = options.outHeight * options.outWidth * 4;
                if (byteCount > MAX_IMAGE_REQUIRED_MEMORY) {
                    options.inSampleSize = (int) Math.sqrt(byteCount / 4 / 1000 / 1000);
                }
                options.inJustDecodeBounds = false;

                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                if (bitmap == null) {
                    if (compressCallback != null) {
                        compressCallback.onError();
                    }
                    return;
                }
                // EXIF is read from the original file, which still holds its tags at this point.
                int rotation = readExifRotation(file.getAbsolutePath());
                if (rotation != 0) {
                    Bitmap rotatedBitmap = null;
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    try {
                        rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    } catch (OutOfMemoryError e) {
                        //no-op
                    }
                    // If rotating runs out of memory, the unrotated bitmap is saved instead.
                    if (rotatedBitmap != null) {
                        bitmap = rotatedBitmap;
                    }
                }

                try {
                    // The same path serves as destination and format name, so the original file is
                    // overwritten in its own format at quality 70.
                    saveBitmapCompressed(bitmap, file.getAbsolutePath(), file.getAbsolutePath());
                    if (compressCallback != null) {
                        compressCallback.onSuccess(uri);
                    }
                } catch (FileNotFoundException e) {
                    if (compressCallback != null) {
                        compressCallback.onError();
                    }
                } catch (IOException e) {
                    if (compressCallback != null) {
                        compressCallback.onError();
                    }
                }

            }
        }.start();
    }

    /**
     * Returns 0 when the file cannot be read, has no orientation tag, or has any orientation other
     * than the three pure rotations; mirrored orientations also give 0.
     */
    public static int readExifRotation(String filePath) {
        int degree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filePath);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        }
        return degree;
    }

    /**
     * Writes at quality 100 after making sure the file exists, and returns false when bitmap is
     * null or path is empty. Any ".png" in the path, even in a directory name, selects PNG.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) throws Exception {

        BufferedOutputStream bos = null;
        try {
            FileUtils.createFileIfAbsent(path);
            bos = new BufferedOutputStream(new FileOutputStream(path), 4096);
            if (bitmap != null && !TextUtils.isEmpty(path)) {
                if (path.contains(".png")) {
                    boolean done = bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    return done;
                } else {
                    return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                }
            }
        } finally {
            // Close failures are printed and swallowed, so the method still returns the compress
            // result.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Takes the format from fileName but writes to filePath at quality 70. Unlike saveBitmap, it
     * lets close failures propagate as IOException.
     */
    public static boolean saveBitmapCompressed(Bitmap bitmap, String filePath, String fileName) throws IOException {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(filePath), 4096);
            if (bitmap != null && !TextUtils.isEmpty(filePath)) {
                if (fileName.contains(".png")) {
                    return bitmap.compress(Bitmap.CompressFormat.PNG, 70, bos);
                } else {
                    return bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                }
            }
        } finally {
            if (bos != null) {
                bos.close();
            }
        }

        return false;
    }
}
