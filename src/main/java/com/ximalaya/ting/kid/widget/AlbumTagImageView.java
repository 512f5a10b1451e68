package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.ximalaya.ting.kid.commonwidget.R;
import com.ximalaya.ting.kid.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Rounded image that paints badges over its content: a top-right badge chosen by vip type, a
 * sold-out overlay at the top-left and a reading icon at the bottom-left. Badge bitmaps are loaded
 * lazily per view and shared between views through a static cache of weak references, keyed by
 * scale ratio and resource id. The scale ratio comes from the tagScaleRatio attribute and defaults
 * to 1.
 */
public class AlbumTagImageView extends RoundCornerImageView {

    /**
     * Weak references let a bitmap be collected once no view holds it. A cleared entry leads to a
     * fresh decode on the next lookup, while its key stays in the map.
     */
    private static final Map<BitmapCacheKey, WeakReference<Bitmap>> bitmapCache = new HashMap<>();
    private Bitmap boutiqueBitmap;
    private Bitmap outOfStockBitmap;
    private Bitmap vipBitmap;
    private Paint paint;
    private float tagScaleRatio = 1.0f;
    private int vipType = 0;
    private boolean outOfStock;

    private Bitmap readBitmap;
    private boolean isRead;
    /**
     * Distance of the reading icon from the left and bottom edges.
     */
    private final int readIconMargin = ScreenUtils.dpToPx(getContext(), 4.0f);

    private Bitmap limitFreeBitmap;

    public AlbumTagImageView(Context context) {
        this(context, null);
    }

    public AlbumTagImageView(Context context, AttributeSet attrs) {
        // -1 is passed as the default style attribute.
        this(context, attrs, -1);
    }

    public AlbumTagImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(attrs);
    }

    private Bitmap getBoutiqueBitmap() {
        if (boutiqueBitmap == null) {
            boutiqueBitmap = loadScaledBitmap(getContext(), tagScaleRatio, R.drawable.lbl_boutique);
        }
        return boutiqueBitmap;
    }

    private Bitmap getLimitFreeBitmap() {
        if (limitFreeBitmap == null) {
            limitFreeBitmap = loadScaledBitmap(getContext(), tagScaleRatio, R.drawable.lbl_limit_free);
        }
        return limitFreeBitmap;
    }

    private Bitmap getOutOfStockBitmap() {
        if (outOfStockBitmap == null) {
            Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lbl_sold_out)
                    .copy(Bitmap.Config.ARGB_8888, true);
            // Scaled to the view's measured width. For example, a width of 300 over a 150px bitmap
            // gives a ratio of 2. A width of 0 gives a ratio of 0, which scaleBitmap treats as no
            // scaling. The result is kept in the field, so later size changes keep the first
            // scale.
            float scaleRatio = getMeasuredWidth() * 1.0f / originalBitmap.getWidth();
            outOfStockBitmap = scaleBitmap(originalBitmap, scaleRatio);
        }
        return outOfStockBitmap;
    }

    private Bitmap getReadBitmap() {
        if (readBitmap == null) {
            readBitmap = loadScaledBitmap(getContext(), tagScaleRatio, R.drawable.ic_indicator_reading_new);
        }
        return readBitmap;
    }

    private Bitmap getVipBitmap() {
        if (vipBitmap == null) {
            vipBitmap = loadScaledBitmap(getContext(), tagScaleRatio, R.drawable.lbl_vip);
        }
        return vipBitmap;
    }

    private static Bitmap loadScaledBitmap(Context context, float scaleRatio, int resId) {
        // A new key is built for each lookup. equals and hashCode compare the ratio and resource
        // id, so equal pairs find the same entry.
        WeakReference<Bitmap> cacheRef = bitmapCache.get(new BitmapCacheKey(scaleRatio, resId));
        Bitmap cache = cacheRef == null ? null : cacheRef.get();
        if (cache != null) {
            return cache;
        }

        Bitmap bitmap;

        if (scaleRatio != 1.0f) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Downsamples by the inverse ratio rounded up: 0.5 gives 2, and 0.4 gives 3 (ceil of
            // 2.5). Ratios above 1 give 1, so nothing is downsampled.
            opts.inSampleSize = (int) Math.ceil(1.0f / scaleRatio);
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId, opts);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        }

        putCache(scaleRatio, resId, bitmap);
        return bitmap;
    }

    private void parseAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AlbumTagImageView);
            // Without attributes the ratio stays 1. The paint is created in either case.
            tagScaleRatio = a.getFloat(R.styleable.AlbumTagImageView_tagScaleRatio, 1.0f);
            a.recycle();
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private static void putCache(float scaleRatio, int resId, Bitmap bitmap) {
        bitmapCache.put(new BitmapCacheKey(scaleRatio, resId), new WeakReference<>(bitmap));
    }

    private Bitmap scaleBitmap(Bitmap origin, float ratio) {
        if (origin == null) {
            return null;
        }
        // A ratio of 1 or 0 returns the original bitmap itself rather than a copy.
        if (ratio == 1.0f || ratio == 0) {
            return origin;
        }
        int newWidth = origin.getWidth();
        int newHeight = origin.getHeight();
        if (newWidth <= 0 || newHeight <= 0) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.preScale(ratio, ratio);
        Bitmap newBmp;
        try {
            // createBitmap applies the matrix to the full source, so the result is about ratio
            // times the original size. If it fails, the original is returned unscaled.
            newBmp = Bitmap.createBitmap(origin, 0, 0, newWidth, newHeight, matrix, false);
        } catch (Exception e) {
            e.printStackTrace();
            newBmp = origin;
        }
        return newBmp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap;
        // Type 1 draws the vip bitmap, 2 the boutique bitmap and 3 the limit-free bitmap. Any
        // other value draws no corner badge.
        switch (vipType) {
            case 2:
                bitmap = getBoutiqueBitmap();
                break;

            case 3:
                bitmap = getLimitFreeBitmap();
                break;

            case 1:
                bitmap = getVipBitmap();
                break;

            default:
                bitmap = null;
                break;
        }
        if (bitmap != null) {
            // The badge's right edge is aligned with the view's right edge, and its top is at 0.
            canvas.drawBitmap(bitmap, getWidth() - bitmap.getWidth(), 0, paint);
        }
        if (outOfStock) {
            if (getOutOfStockBitmap() != null) {
                canvas.drawBitmap(getOutOfStockBitmap(), 0, 0, paint);
            }
        }
        if (isRead) {
            Bitmap readBitmap = getReadBitmap();
            if (readBitmap != null) {
                // Placed readIconMargin in from the left edge and up from the bottom edge.
                canvas.drawBitmap(readBitmap, readIconMargin,
                        getHeight() - readBitmap.getHeight() - readIconMargin, paint);
            }
        }
    }

    /**
     * Unlike setRead and setVipType, this does not invalidate, so the overlay changes only on the
     * next draw.
     */
    public void setOutOfStock(boolean status) {
        outOfStock = status;
    }

    public void setRead(boolean read) {
        isRead = read;
        invalidate();
    }

    public void setVipType(int type) {
        vipType = type;
        invalidate();
    }

    private static class BitmapCacheKey {
        float scaleRatio;
        int resId;

        BitmapCacheKey(float scaleRatio, int resId) {
            this.scaleRatio = scaleRatio;
            this.resId = resId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            BitmapCacheKey that = (BitmapCacheKey) o;

            if (Float.compare(that.scaleRatio, scaleRatio) != 0) return false;
            return resId == that.resId;
        }

        @Override
        public int hashCode() {
            // Both +0.0f and -0.0f hash to 0, while equals tells them apart through Float.compare.
            // This is consistent because equal keys still share a hash. Otherwise the hash is 31
            // times the float bits plus resId.
            int result = (scaleRatio != +0.0f ? Float.floatToIntBits(scaleRatio) : 0);
            result = 31 * result + resId;
            return result;
        }
    }
}
