/*
 * A Glide bitmap transformation that redraws the source through a shader into a pooled bitmap of
 * the same size. equals, hashCode and the disk-cache key are all built from radius, margin and
 * corner type, so Glide matches cached results only for identical settings.
 */
package com.ximalaya.ting.kid.util.transformation;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds the corners given by CornerType with the given radius, drawn
 * inset by margin pixels on every side (the margin stays transparent).
 */
public class RoundedTransformation extends BitmapTransformation {

    private static final String ID = "com.ximalaya.ting.kid.util.transformation.RoundedTransformation";

    public enum CornerType {
        /** Top-left and top-right rounded, bottom corners square. */
        TOP
    }

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public RoundedTransformation(int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // getConfig() can return null for bitmaps whose format has no public Config value, so
        // ARGB_8888 is used instead.
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = pool.get(width, height, config);
        // Alpha is turned on so the margin and corner areas left undrawn stay transparent instead
        // of opaque.
        result.setHasAlpha(true);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader maps source pixels one to one, so the margin crops the image rather than
        // scaling it. CLAMP repeats the edge pixels wherever a shape reaches past the source.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float right = width - margin;
        float bottom = height - margin;
        switch (cornerType) {
            case TOP:
                // A rounded rect over the upper part, and a plain rect covering its lower
                // rounded corners.
                canvas.drawRoundRect(new RectF(margin, margin, right, margin + radius * 2), radius, radius, paint);
                // With a 200x100 bitmap, radius 12 and margin 4, the rounded rect spans y 4 to 28
                // and this rect spans y 16 to 96. Starting at margin + radius covers the bottom
                // arcs, so only the top corners stay round.
                canvas.drawRect(new RectF(margin, margin + radius, right, bottom), paint);
                break;
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedTransformation)) {
            return false;
        }
        RoundedTransformation other = (RoundedTransformation) o;
        return other.radius == radius && other.margin == margin && other.cornerType == cornerType;
    }

    @Override
    public int hashCode() {
        // Built from the same three fields that equals compares, so equal transformations always
        // hash alike.
        return ID.hashCode() + radius * 10000 + margin * 100 + cornerType.ordinal() * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key text is ID followed by radius, margin and the enum name, e.g. ID + "12_4_TOP".
        // Changing this format changes every key, so results already in the disk cache would no
        // longer be found.
        messageDigest.update((ID + radius + "_" + margin + "_" + cornerType).getBytes(Charset.forName("UTF-8")));
    }
}
