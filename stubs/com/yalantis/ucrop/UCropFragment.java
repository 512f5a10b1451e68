/* Stand-in for uCrop's UCropFragment: shows the source image under a crop frame of the requested aspect ratio,
 * lets the user scale/pan it (when allowed) and rotate it by 90 degrees, and on cropAndSaveImage() writes the
 * framed part to the destination Uri, reporting the result through UCropFragmentCallback. */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UCropFragment extends Fragment {

    private static final int MAX_BITMAP_SIDE = 2048;
    private static final int DEFAULT_QUALITY = 90;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private UCropFragmentCallback callback;
    private CropView cropView;
    private Bitmap bitmap;

    public UCropFragment() {
    }

    static UCropFragment newInstance(Bundle uCrop) {
        UCropFragment fragment = new UCropFragment();
        fragment.setArguments(uCrop);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof UCropFragmentCallback) {
            callback = (UCropFragmentCallback) getParentFragment();
        } else if (context instanceof UCropFragmentCallback) {
            callback = (UCropFragmentCallback) context;
        } else {
            throw new IllegalArgumentException(context + " must implement UCropFragmentCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        cropView = new CropView(inflater.getContext());
        cropView.aspectX = args.getFloat(UCrop.EXTRA_ASPECT_RATIO_X, 0f);
        cropView.aspectY = args.getFloat(UCrop.EXTRA_ASPECT_RATIO_Y, 0f);
        // EXTRA_HIDE_BOTTOM_CONTROLS is never read and no controls are built, so the screen is
        // only the crop view; uCrop shows its bottom scale, rotate and aspect-ratio controls
        // unless that flag hides them.
        cropView.showGrid = args.getBoolean(UCrop.EXTRA_SHOW_CROP_GRID, true);
        cropView.framePaint.setColor(args.getInt(UCrop.EXTRA_CROP_FRAME_COLOR, Color.WHITE));
        int[] gestures = args.getIntArray(UCrop.EXTRA_ALLOWED_GESTURES);
        boolean scale = gestures == null;
        if (gestures != null) {
            for (int g : gestures) {
                // Only the SCALE bit is looked at, so a two-finger twist never turns the image
                // here, unlike uCrop, where the ROTATE gesture rotates it.
                if ((g & UCropActivity.SCALE) != 0) {
                    scale = true;
                }
            }
        }
        cropView.scaleEnabled = scale;

        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);
        root.addView(cropView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadSource(args.<Uri>getParcelable(UCrop.EXTRA_INPUT_URI));
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cropView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        worker.shutdown();
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void loadSource(final Uri source) {
        final ContentResolver resolver = requireContext().getApplicationContext().getContentResolver();
        callback.loadingProgress(true);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (source == null) {
                        throw new IllegalArgumentException("Input Uri is null");
                    }
                    // The Uri is opened only through the ContentResolver, so an http or https
                    // source fails here, whereas uCrop downloads such a source to a local file
                    // before decoding.
                    final Bitmap decoded = decode(resolver, source);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            callback.loadingProgress(false);
                            bitmap = decoded;
                            if (cropView != null) {
                                cropView.setBitmap(decoded);
                            }
                        }
                    });
                } catch (final Exception e) {
                    deliverError(e);
                }
            }
        });
    }

    public void cropAndSaveImage() {
        final Bitmap source = bitmap;
        final CropView view = cropView;
        if (source == null || view == null) {
            deliverError(new IllegalStateException("No image loaded"));
            return;
        }
        final Rect crop = view.cropRectInBitmap();
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final Uri destination = args.getParcelable(UCrop.EXTRA_OUTPUT_URI);
        String formatName = args.getString(UCrop.EXTRA_COMPRESSION_FORMAT_NAME);
        final Bitmap.CompressFormat format = formatName != null
                ? Bitmap.CompressFormat.valueOf(formatName) : Bitmap.CompressFormat.JPEG;
        final int quality = args.getInt(UCrop.EXTRA_COMPRESSION_QUALITY, DEFAULT_QUALITY);
        final ContentResolver resolver = requireContext().getApplicationContext().getContentResolver();
        callback.loadingProgress(true);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                OutputStream out = null;
                try {
                    if (destination == null) {
                        throw new IllegalArgumentException("Output Uri is null");
                    }
                    // The crop is cut from the decoded bitmap, whose longer side may have been
                    // halved down to MAX_BITMAP_SIDE, so the saved image can be smaller than the
                    // source; uCrop crops the original file at full resolution.
                    Bitmap cropped = Bitmap.createBitmap(source, crop.left, crop.top, crop.width(), crop.height());
                    out = resolver.openOutputStream(destination);
                    if (out == null) {
                        throw new IOException("Cannot open " + destination);
                    }
                    if (!cropped.compress(format, quality, out)) {
                        throw new IOException("Cannot encode the cropped image");
                    }
                    out.flush();
                    // The result carries only the output Uri; uCrop also puts the crop aspect
                    // ratio, output width and height and offsets into this intent, so reading
                    // those extras from it gives their defaults.
                    final Intent data = new Intent()
                            .putExtra(UCrop.EXTRA_OUTPUT_URI, destination);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            callback.loadingProgress(false);
                            callback.onCropFinish(new UCropResult(Activity.RESULT_OK, data));
                        }
                    });
                } catch (Exception e) {
                    deliverError(e);
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });
    }

    /** Called by the host through reflection: turns the image by the given angle (multiples of 90 degrees). */
    private void rotateByAngle(int angle) {
        if (bitmap == null) {
            return;
        }
        Matrix m = new Matrix();
        m.postRotate(angle);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        if (cropView != null) {
            // setBitmap resets the view matrix, so any zoom or pan is lost after each turn, unlike
            // uCrop, which rotates the shown image in place instead of laying it out again.
            cropView.setBitmap(bitmap);
        }
    }

    private void deliverError(final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                callback.loadingProgress(false);
                callback.onCropFinish(new UCropResult(UCrop.RESULT_ERROR,
                        new Intent().putExtra(UCrop.EXTRA_ERROR, error)));
            }
        });
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = open(resolver, uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Cannot decode " + uri);
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        // The limit is the fixed MAX_BITMAP_SIDE, while uCrop derives its decode limit from the
        // screen size.
        while (Math.max(bounds.outWidth, bounds.outHeight) / opts.inSampleSize > MAX_BITMAP_SIDE) {
            opts.inSampleSize *= 2;
        }
        Bitmap decoded;
        in = open(resolver, uri);
        try {
            decoded = BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
        if (decoded == null) {
            throw new IOException("Cannot decode " + uri);
        }
        int degrees = exifRotation(resolver, uri);
        if (degrees != 0) {
            Matrix m = new Matrix();
            m.postRotate(degrees);
            decoded = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), m, true);
        }
        return decoded;
    }

    private static InputStream open(ContentResolver resolver, Uri uri) throws IOException {
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }

    private static int exifRotation(ContentResolver resolver, Uri uri) {
        try {
            ExifInterface exif;
            if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
                exif = new ExifInterface(uri.getPath());
            } else if (Build.VERSION.SDK_INT >= 24) {
                InputStream in = open(resolver, uri);
                try {
                    exif = new ExifInterface(in);
                } finally {
                    in.close();
                }
            } else {
                return 0;
            }
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored orientations such as flip, transpose and transverse land here and get
                // no correction in this stub, unlike uCrop, which also mirrors them.
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static class UCropResult {

        public int mResultCode;
        public Intent mResultData;

        public UCropResult(int resultCode, Intent data) {
            mResultCode = resultCode;
            mResultData = data;
        }
    }

    /** Draws the bitmap through a matrix that always covers the crop frame; pinch scales and drag pans it. */
    private static final class CropView extends View {

        float aspectX;
        float aspectY;
        boolean showGrid;
        boolean scaleEnabled;
        final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private final Paint dimPaint = new Paint();
        private final Paint gridPaint = new Paint();
        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Matrix matrix = new Matrix();
        private final RectF frame = new RectF();
        private final Path dimPath = new Path();
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector panDetector;
        private Bitmap bitmap;

        CropView(Context context) {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(density);
            dimPaint.setColor(0x8C000000);
            gridPaint.setColor(0x80FFFFFF);
            gridPaint.setStrokeWidth(density);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Zoom has no upper bound here, while uCrop stops scaling at a multiple of the
                    // image's minimum scale.
                    matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                            detector.getFocusX(), detector.getFocusY());
                    keepFrameCovered();
                    invalidate();
                    return true;
                }
            });
            panDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                    matrix.postTranslate(-dx, -dy);
                    keepFrameCovered();
                    invalidate();
                    return true;
                }
            });
        }

        void setBitmap(Bitmap b) {
            bitmap = b;
            resetMatrix();
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            resetMatrix();
        }

        private void resetMatrix() {
            matrix.reset();
            if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            float ratio = aspectX > 0 && aspectY > 0
                    ? aspectX / aspectY : (float) bitmap.getWidth() / bitmap.getHeight();
            float pad = 16 * getResources().getDisplayMetrics().density;
            float maxW = getWidth() - 2 * pad;
            float maxH = getHeight() - 2 * pad;
            float fw = maxW;
            float fh = fw / ratio;
            if (fh > maxH) {
                fh = maxH;
                fw = fh * ratio;
            }
            float left = (getWidth() - fw) / 2f;
            float top = (getHeight() - fh) / 2f;
            frame.set(left, top, left + fw, top + fh);
            float scale = Math.max(fw / bitmap.getWidth(), fh / bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2f,
                    frame.centerY() - bitmap.getHeight() * scale / 2f);
        }

        private void keepFrameCovered() {
            if (bitmap == null) {
                return;
            }
            RectF img = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(img);
            if (img.width() < frame.width() || img.height() < frame.height()) {
                float s = Math.max(frame.width() / img.width(), frame.height() / img.height());
                matrix.postScale(s, s, frame.centerX(), frame.centerY());
                img.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                matrix.mapRect(img);
            }
            float dx = 0;
            float dy = 0;
            if (img.left > frame.left) {
                dx = frame.left - img.left;
            } else if (img.right < frame.right) {
                dx = frame.right - img.right;
            }
            if (img.top > frame.top) {
                dy = frame.top - img.top;
            } else if (img.bottom < frame.bottom) {
                dy = frame.bottom - img.bottom;
            }
            matrix.postTranslate(dx, dy);
        }

        /** The frame mapped back into bitmap pixels, clamped to the bitmap. */
        Rect cropRectInBitmap() {
            if (bitmap == null) {
                return new Rect();
            }
            Matrix inverse = new Matrix();
            RectF r = new RectF(frame);
            if (frame.isEmpty() || !matrix.invert(inverse)) {
                return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
            inverse.mapRect(r);
            Rect out = new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
            if (!out.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || out.isEmpty()) {
                out.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
            return out;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!scaleEnabled || bitmap == null) {
                return super.onTouchEvent(event);
            }
            scaleDetector.onTouchEvent(event);
            if (!scaleDetector.isInProgress()) {
                panDetector.onTouchEvent(event);
            }
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null) {
                return;
            }
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
            dimPath.reset();
            dimPath.setFillType(Path.FillType.EVEN_ODD);
            dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            dimPath.addRect(frame, Path.Direction.CW);
            canvas.drawPath(dimPath, dimPaint);
            if (showGrid) {
                for (int i = 1; i < 3; i++) {
                    float x = frame.left + frame.width() * i / 3f;
                    float y = frame.top + frame.height() * i / 3f;
                    canvas.drawLine(x, frame.top, x, frame.bottom, gridPaint);
                    canvas.drawLine(frame.left, y, frame.right, y, gridPaint);
                }
            }
            canvas.drawRect(frame, framePaint);
        }
    }
}
