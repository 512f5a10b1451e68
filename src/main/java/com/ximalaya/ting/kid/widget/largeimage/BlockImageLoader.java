package com.ximalaya.ting.kid.widget.largeimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.ximalaya.ting.kid.widget.largeimage.factory.BitmapDecoderFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a large image in square blocks through a BitmapRegionDecoder, so only the part on screen is
 * ever in memory, at a sample size that matches how small the image is drawn. Decoding runs on one
 * background thread; finished blocks are kept in a memory cache and reported on the main thread.
 */
public class BlockImageLoader {

    public interface OnImageLoadListener {
        /**
         * The image's size is known; it can now be laid out.
         */
        void onLoadImageSize(int imageWidth, int imageHeight);

        /**
         * A block finished decoding and can be drawn.
         */
        void onBlockImageLoadFinished();

        void onLoadFail(Exception e);
    }

    /**
     * One decoded block and where it belongs in image coordinates.
     */
    public static class DrawData {
        public final Bitmap bitmap;
        public final Rect imageRect;

        DrawData(Bitmap bitmap, Rect imageRect) {
            this.bitmap = bitmap;
            this.imageRect = imageRect;
        }
    }

    /**
     * Edge of a block in decoded pixels; in image pixels it is this times the sample size.
     */
    private static final int BLOCK_SIZE = 512;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final LruCache<String, Bitmap> blockCache;
    private final Set<String> pending = new HashSet<>();

    private OnImageLoadListener listener;
    private volatile BitmapRegionDecoder decoder;
    private int imageWidth;
    private int imageHeight;
    /**
     * Bumped on every new image, so blocks decoded for an earlier one are dropped.
     */
    private volatile int generation;

    public BlockImageLoader() {
        int cacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        blockCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public void setOnImageLoadListener(OnImageLoadListener listener) {
        this.listener = listener;
    }

    public OnImageLoadListener getOnImageLoadListener() {
        return listener;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public boolean hasLoad() {
        return decoder != null;
    }

    /**
     * Starts on a new image; the previous one's blocks are dropped.
     */
    public synchronized void load(BitmapDecoderFactory factory) {
        stop();
        final int current = ++generation;
        executor.execute(() -> {
            try {
                BitmapRegionDecoder newDecoder = factory.made();
                synchronized (BlockImageLoader.this) {
                    if (current != generation) {
                        newDecoder.recycle();
                        return;
                    }
                    decoder = newDecoder;
                }
                final int width = newDecoder.getWidth();
                final int height = newDecoder.getHeight();
                mainHandler.post(() -> {
                    if (current != generation) {
                        return;
                    }
                    imageWidth = width;
                    imageHeight = height;
                    if (listener != null) {
                        listener.onLoadImageSize(width, height);
                    }
                });
            } catch (final Exception e) {
                mainHandler.post(() -> {
                    if (current == generation && listener != null) {
                        listener.onLoadFail(e);
                    }
                });
            }
        });
    }

    /**
     * Fills out with the cached blocks covering imageRect (in image pixels) when the image is
     * drawn at the given scale (screen pixels per image pixel). Blocks not decoded yet are queued
     * and reported through onBlockImageLoadFinished.
     */
    public void getDrawData(List<DrawData> out, Rect imageRect, float scale) {
        out.clear();
        if (decoder == null || imageWidth == 0 || imageHeight == 0) {
            return;
        }
        int sampleSize = sampleSizeFor(scale);
        int blockImageSize = BLOCK_SIZE * sampleSize;
        int left = Math.max(0, imageRect.left) / blockImageSize;
        int top = Math.max(0, imageRect.top) / blockImageSize;
        int right = (Math.min(imageWidth, imageRect.right) - 1) / blockImageSize;
        int bottom = (Math.min(imageHeight, imageRect.bottom) - 1) / blockImageSize;
        for (int row = top; row <= bottom; row++) {
            for (int col = left; col <= right; col++) {
                Rect blockRect = new Rect(col * blockImageSize, row * blockImageSize,
                        Math.min(imageWidth, (col + 1) * blockImageSize),
                        Math.min(imageHeight, (row + 1) * blockImageSize));
                String key = sampleSize + ":" + row + ":" + col;
                Bitmap bitmap = blockCache.get(key);
                if (bitmap != null) {
                    out.add(new DrawData(bitmap, blockRect));
                } else {
                    decodeBlock(key, blockRect, sampleSize);
                }
            }
        }
    }

    /**
     * The largest power of two that keeps the decoded block at least as sharp as it is drawn.
     */
    private int sampleSizeFor(float scale) {
        int sampleSize = 1;
        while (scale > 0 && sampleSize * 2 * scale <= 1f) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private void decodeBlock(final String key, final Rect blockRect, final int sampleSize) {
        synchronized (pending) {
            if (!pending.add(key)) {
                return;
            }
        }
        final int current = generation;
        executor.execute(() -> {
            Bitmap bitmap = null;
            BitmapRegionDecoder regionDecoder = decoder;
            if (current == generation && regionDecoder != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                try {
                    bitmap = regionDecoder.decodeRegion(blockRect, options);
                } catch (Exception e) {
                    bitmap = null;
                }
            }
            final Bitmap result = bitmap;
            mainHandler.post(() -> {
                synchronized (pending) {
                    pending.remove(key);
                }
                if (result == null || current != generation) {
                    return;
                }
                blockCache.put(key, result);
                if (listener != null) {
                    listener.onBlockImageLoadFinished();
                }
            });
        });
    }

    /**
     * Drops the current image, its decoder and its blocks.
     */
    public synchronized void stop() {
        generation++;
        blockCache.evictAll();
        synchronized (pending) {
            pending.clear();
        }
        final BitmapRegionDecoder old = decoder;
        decoder = null;
        imageWidth = 0;
        imageHeight = 0;
        if (old != null) {
            executor.execute(old::recycle);
        }
    }
}
