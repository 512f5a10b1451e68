/*
 * Draws either a plain Drawable or a block-decoded image at a width-fitting scale times a user
 * zoom, and scrolls it through the View's own scroll offsets. The display scale is the padded view
 * width divided by the image width, multiplied by scale. Content size, maximum scroll and the
 * visible part of the image are all derived from that display scale. Drags and flings go through a
 * GestureDetector and an OverScroller, and pinches go through a ScaleGestureDetector; every scroll
 * change passes through scrollToClamped. For block images, onDraw asks the BlockImageLoader for
 * the visible blocks, and the loader's callbacks invalidate the view and are passed on to the
 * outer listener.
 */
package com.ximalaya.ting.kid.widget.largeimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.OverScroller;

import androidx.core.content.ContextCompat;

import com.ximalaya.ting.kid.widget.largeimage.factory.BitmapDecoderFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows an image as wide as the view and lets it be scrolled vertically, however tall it is.
 * Images given as a BitmapDecoderFactory are decoded block by block by a BlockImageLoader, so only
 * the visible part is in memory. When scaling is enabled a pinch zooms in (up to four times) and
 * the zoomed image can also be scrolled sideways.
 */
public class LargeImageView extends View implements ILargeImageView {

    /**
     * Upper bound of the user zoom. At 1 the image is as wide as the view, and at 4 it is four
     * times that width.
     */
    private static final float MAX_SCALE = 4f;

    private final BlockImageLoader imageLoader;
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Reused on every frame; getDrawData clears it before filling it with the cached blocks in
     * view.
     */
    private final List<BlockImageLoader.DrawData> drawData = new ArrayList<>();
    private final Rect imageRect = new Rect();
    private final Rect drawRect = new Rect();

    private Drawable drawable;
    private Drawable placeHolder;
    private BitmapDecoderFactory factory;
    /**
     * User zoom on top of the width-fitting scale, kept between 1 and MAX_SCALE by setScale and
     * onScale. Each setImage resets it to 1.
     */
    private float scale = 1f;
    private boolean enableScale = true;
    /**
     * Outer listener; loaderListener passes each loader callback on to it.
     */
    private BlockImageLoader.OnImageLoadListener onImageLoadListener;

    private final BlockImageLoader.OnImageLoadListener loaderListener = new BlockImageLoader.OnImageLoadListener() {
        @Override
        public void onLoadImageSize(int imageWidth, int imageHeight) {
            // A new image's size is known, so the view returns to the top-left. Redrawing then
            // gives a nonzero display scale, and onDraw switches from the placeholder to blocks.
            scrollTo(0, 0);
            invalidate();
            if (onImageLoadListener != null) {
                onImageLoadListener.onLoadImageSize(imageWidth, imageHeight);
            }
        }

        @Override
        public void onBlockImageLoadFinished() {
            // The new block is now in the loader's cache, and the redraw picks it up through
            // getDrawData.
            invalidate();
            if (onImageLoadListener != null) {
                onImageLoadListener.onBlockImageLoadFinished();
            }
        }

        @Override
        public void onLoadFail(Exception e) {
            if (onImageLoadListener != null) {
                onImageLoadListener.onLoadFail(e);
            }
        }
    };

    public LargeImageView(Context context) {
        this(context, null);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LargeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageLoader = new BlockImageLoader();
        // The loader reports to this view's own listener first, which redraws before forwarding.
        imageLoader.setOnImageLoadListener(loaderListener);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling. Returning true from onDown is what lets the
                // GestureDetector go on to report scrolls and flings for this gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are the finger's movement since the last event, positive when it
                // moves up or left. Adding them to the scroll makes the content follow the finger.
                scrollToClamped(getScrollX() + (int) distanceX, getScrollY() + (int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocities are negated because the scroll offset grows opposite to the finger's
                // motion. The fling is bounded to the same 0..max range that scrollToClamped uses,
                // and the posted frame starts the computeScroll loop.
                scroller.fling(getScrollX(), getScrollY(), (int) -velocityX, (int) -velocityY,
                        0, getMaxScrollX(), 0, getMaxScrollY());
                postInvalidateOnAnimation();
                return true;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                // Relative change in zoom. For example, scale 2 pinched by 3 is clamped to 4,
                // giving a factor of 2.
                float factor = newScale / scale;
                // Zoom around the focus point, so the spot under the fingers stays put.
                int scrollX = (int) ((getScrollX() + detector.getFocusX()) * factor - detector.getFocusX());
                // With scrollX 100, focusX 200 and factor 2, the content point 300 under the
                // finger moves to 600, so scrollX becomes 600 - 200 = 400.
                int scrollY = (int) ((getScrollY() + detector.getFocusY()) * factor - detector.getFocusY());
                // Scale must be updated before clamping, because the maximum scroll comes from the
                // content size at the new scale.
                scale = newScale;
                scrollToClamped(scrollX, scrollY);
                invalidate();
                return true;
            }
        });
    }

    public boolean getEnableScale() {
        return enableScale;
    }

    /**
     * Turning scaling off also returns to the unzoomed, width-fitting size.
     */
    public void setEnableScale(boolean enableScale) {
        this.enableScale = enableScale;
        if (!enableScale) {
            // setScale also re-clamps the scroll to the smaller content.
            setScale(1f);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        setImage(drawable);
    }

    @Override
    public void setImage(int resId) {
        setImage(ContextCompat.getDrawable(getContext(), resId));
    }

    @Override
    public void setImage(Bitmap bitmap) {
        setImage(new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    public void setImage(Drawable drawable) {
        // Stopping the loader drops any block image so that its late callbacks are ignored.
        // Clearing factory makes onDraw and hasLoad take the drawable path.
        imageLoader.stop();
        factory = null;
        placeHolder = null;
        this.drawable = drawable;
        scale = 1f;
        scrollTo(0, 0);
        invalidate();
    }

    @Override
    public void setImage(BitmapDecoderFactory factory) {
        setImage(factory, null);
    }

    /**
     * The placeholder is drawn, fitting the view, until the image's size is known.
     */
    @Override
    public void setImage(BitmapDecoderFactory factory, Drawable placeHolder) {
        // The drawable is cleared because onDraw, getImageWidth and hasLoad all prefer a drawable
        // whenever one is set.
        drawable = null;
        this.placeHolder = placeHolder;
        this.factory = factory;
        scale = 1f;
        scrollTo(0, 0);
        // load stops the previous image itself. The size arrives later through loaderListener;
        // until then the width reads 0, the display scale is 0, and onDraw draws the placeholder.
        imageLoader.load(factory);
        invalidate();
    }

    @Override
    public int getImageWidth() {
        if (drawable != null) {
            return drawable.getIntrinsicWidth();
        }
        // For a block image this stays 0 from load until the loader reports the size, and it
        // becomes 0 again after stop.
        return imageLoader.getImageWidth();
    }

    @Override
    public int getImageHeight() {
        if (drawable != null) {
            return drawable.getIntrinsicHeight();
        }
        return imageLoader.getImageHeight();
    }

    @Override
    public boolean hasLoad() {
        if (drawable != null) {
            return true;
        }
        // True only once the loader has a decoder. Until then onTouchEvent leaves touches to the
        // default handling.
        return factory != null && imageLoader.hasLoad();
    }

    /**
     * 1 shows the image as wide as the view; larger values zoom in.
     */
    @Override
    public void setScale(float scale) {
        // Clamped, so setScale(10) gives 4 and setScale(0.5) gives 1. The scroll is then
        // re-clamped, because a smaller zoom lowers the maximum scroll.
        this.scale = Math.max(1f, Math.min(MAX_SCALE, scale));
        scrollToClamped(getScrollX(), getScrollY());
        invalidate();
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public void setOnImageLoadListener(BlockImageLoader.OnImageLoadListener listener) {
        onImageLoadListener = listener;
    }

    @Override
    public BlockImageLoader.OnImageLoadListener getOnImageLoadListener() {
        return onImageLoadListener;
    }

    /**
     * Screen pixels per image pixel.
     */
    private float getDisplayScale() {
        int imageWidth = getImageWidth();
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Returns 0 when the image size is unknown or the view has no width yet; onDraw treats 0
        // as "not ready".
        if (imageWidth <= 0 || contentWidth <= 0) {
            return 0f;
        }
        // An image 2160 pixels wide in a 1080-pixel content area gives 0.5 at scale 1 and 1.0 at
        // scale 2.
        return contentWidth / (float) imageWidth * scale;
    }

    private int getContentWidth() {
        // Content size in screen pixels at the current zoom. A 2160×6000 image at display scale
        // 0.5 is 1080×3000.
        return Math.round(getImageWidth() * getDisplayScale());
    }

    private int getContentHeight() {
        return Math.round(getImageHeight() * getDisplayScale());
    }

    private int getMaxScrollX() {
        // At scale 1 the content is as wide as the view, so this is 0 apart from rounding.
        // Sideways scrolling therefore only opens up when zoomed in.
        return Math.max(0, getContentWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private int getMaxScrollY() {
        // With 3000 pixels of content and a 1920-pixel padded height, the view can scroll down by
        // 1080.
        return Math.max(0, getContentHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    private void scrollToClamped(int x, int y) {
        scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), Math.max(0, Math.min(y, getMaxScrollY())));
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Lets parents and nested scrolling ask whether this view can still move. A negative
        // direction means towards the top.
        return direction < 0 ? getScrollY() > 0 : getScrollY() < getMaxScrollY();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return direction < 0 ? getScrollX() > 0 : getScrollX() < getMaxScrollX();
    }

    @Override
    public void computeScroll() {
        // Runs on each frame while a fling is active. It applies the clamped position and asks for
        // another frame, stopping once the scroller is done.
        if (scroller.computeScrollOffset()) {
            scrollToClamped(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasLoad()) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a scrolling parent from taking over this gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = false;
        if (enableScale) {
            handled = scaleGestureDetector.onTouchEvent(event);
        }
        // While a pinch is in progress, drag and fling detection is skipped, so two-finger motion
        // zooms without also scrolling.
        if (!enableScale || !scaleGestureDetector.isInProgress()) {
            handled |= gestureDetector.onTouchEvent(event);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The new width changes the display scale and maximum scroll, so the current scroll is
        // brought back into range.
        scrollToClamped(getScrollX(), getScrollY());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float displayScale = getDisplayScale();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (drawable != null) {
            if (displayScale > 0) {
                // The canvas is already shifted by the scroll, so the drawable is bounded at its
                // full content size from the padded origin.
                drawable.setBounds(left, top, left + getContentWidth(), top + getContentHeight());
                drawable.draw(canvas);
            }
            return;
        }
        if (factory == null) {
            return;
        }
        // The image size is not known yet, or the view is not laid out, so the placeholder fills
        // the padded area.
        if (displayScale <= 0) {
            if (placeHolder != null) {
                placeHolder.setBounds(left, top, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
                placeHolder.draw(canvas);
            }
            return;
        }
        // The canvas is already shifted by the scroll; find the image part in view.
        imageRect.set((int) Math.floor(getScrollX() / displayScale),
                (int) Math.floor(getScrollY() / displayScale),
                (int) Math.ceil((getScrollX() + getWidth()) / displayScale),
                (int) Math.ceil((getScrollY() + getHeight()) / displayScale));
        // With scroll 0,1000, a 1080×1920 view and display scale 0.5, the visible image part is
        // 0,2000 to 2160,5840. The loader returns the cached blocks there and queues the missing
        // ones.
        imageLoader.getDrawData(drawData, imageRect, displayScale);
        for (BlockImageLoader.DrawData data : drawData) {
            Rect block = data.imageRect;
            // Each block's image rect is mapped back to screen pixels plus padding. A block at
            // 0,1024–1024,2048 at scale 0.5 lands at 0,512–512,1024, and its sampled bitmap is
            // stretched to fit.
            drawRect.set(left + Math.round(block.left * displayScale),
                    top + Math.round(block.top * displayScale),
                    left + Math.round(block.right * displayScale),
                    top + Math.round(block.bottom * displayScale));
            // A null source draws the whole bitmap. The paint's filter flag smooths the
            // stretching.
            canvas.drawBitmap(data.bitmap, null, drawRect, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends any fling, so computeScroll finds nothing left to animate.
        scroller.forceFinished(true);
        super.onDetachedFromWindow();
    }
}
