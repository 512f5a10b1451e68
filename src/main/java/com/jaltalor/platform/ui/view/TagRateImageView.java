/*
 * Draws up to two overlay bitmaps, each chosen by a resource id, on top of RateImageView's own
 * image. The tag overlay goes in the top-right corner and the level overlay in the top-left. Each
 * bitmap is decoded lazily on the first draw after its id is set, then cached until a setter
 * receives a different id.
 */
package com.jaltalor.platform.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 带Tag的比例图
 */
public class TagRateImageView extends RateImageView{

    private Paint paint;
    /**
     * When scale is not 1, the getters decode with inSampleSize = ceil(1/scale) instead of at full
     * size.
     */
    private float scale = 1f;
    private int levelResId;
    private Bitmap levelBitmap;
    private int tagResId;
    private Bitmap tagBitmap;

    public TagRateImageView(Context context) {
        this(context, null);
    }

    public TagRateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TagRateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(attrs);
    }

    /**
     * A resource id of 0 means no level overlay, and null is returned. Otherwise the decoded
     * bitmap is cached in levelBitmap and reused on every later draw.
     */
    private Bitmap getLevelBitmap(){
        if(levelResId == 0)
            return null;

        if(levelBitmap == null){
            if(scale == 1)
                levelBitmap = BitmapFactory.decodeResource(getResources(),levelResId);
            else{
                BitmapFactory.Options options = new BitmapFactory.Options();
                // For example, scale 0.3 gives ceil(3.33) = 4, so the resource is decoded at
                // roughly a quarter of its width and height.
                options.inSampleSize = (int)Math.ceil(1/scale);
                levelBitmap = BitmapFactory.decodeResource(getResources(), levelResId, options);
            }
        }

        return levelBitmap;
    }

    /**
     * This works the same way as getLevelBitmap, but for the tag overlay and its own cache field.
     */
    private Bitmap getTagBitmap(){
        if(tagResId == 0)
            return null;

        if(tagBitmap == null){
            if(scale == 1)
                tagBitmap = BitmapFactory.decodeResource(getResources(),tagResId);
            else{
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = (int)Math.ceil(1/scale);
                tagBitmap = BitmapFactory.decodeResource(getResources(), tagResId, options);
            }
        }

        return tagBitmap;
    }

    protected void initPaint(AttributeSet attrs) {
        // A single anti-aliased Paint is shared by both overlay draws.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base image is drawn first so both overlays appear above it.
        super.onDraw(canvas);

        Bitmap tagBitmap = getTagBitmap();
        if(tagBitmap != null){
            // Setting x to the view width minus the bitmap width aligns the tag's right edge with
            // the view's right edge, at the top.
            canvas.drawBitmap(tagBitmap,getWidth() - tagBitmap.getWidth(),0,paint);
        }

        Bitmap levelBitmap = getLevelBitmap();
        if(levelBitmap != null){
            // The level overlay is drawn last, so where it overlaps the tag it covers it.
            canvas.drawBitmap(levelBitmap,0,0, paint);
        }
    }

    public void setLevelResId(int levelResId) {
        // Only a changed id drops the cached bitmap. Nothing here requests a redraw, so the new
        // overlay appears at the next onDraw.
        if(levelResId != this.levelResId){
            this.levelResId = levelResId;
            levelBitmap = null;
        }
    }

    public void setTagResId(int tagResId) {
        if(tagResId != this.tagResId){
            this.tagResId = tagResId;
            tagBitmap = null;
        }
    }
}
