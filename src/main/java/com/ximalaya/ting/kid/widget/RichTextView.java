/*
 * Shows HTML text whose images load asynchronously. setRichText parses the HTML with a
 * GlideImageGetter, which hands Html an empty BitmapHolderDrawable for each image and starts a
 * Glide load. When an image arrives, its holder gets a bitmap and is sized to the text view's
 * content width with the aspect ratio kept. The text is then set again so the layout makes room.
 * getBitmapFromDrawable turns whatever Glide returns into a Bitmap.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jaltalor.platform.utils.JaltalorLog;

public class RichTextView extends AppCompatTextView {

    private GlideImageGetter imageGetter;

    public RichTextView(Context context) {
        super(context);
        init(context, null);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

    }

    public void setRichText(String richText) {
        if (richText == null) {
            // Null input shows a single space instead of parsed HTML.
            setText(" ");
            return;
        }
        // A new getter is made for each call; loads started for earlier text still complete and
        // re-set whatever text is current.
        imageGetter = new GlideImageGetter(this);
        // Html.fromHtml calls the getter for each img tag while parsing, so each image span holds
        // the holder returned at that moment.
        setText(Html.fromHtml(richText, imageGetter, null));
    }

    public static class GlideImageGetter implements Html.ImageGetter {
        TextView textView;

        /**
         * 自己的GlideImageGetter
         */
        public GlideImageGetter(TextView paramTextView) {
            this.textView = paramTextView;
        }

        /**
         * 获取drawable
         */
        @Override
        public Drawable getDrawable(String source) {
            JaltalorLog.debug("RichTextTAG", "getDrawable() paramString = " + source);

            // Returned at once with no bitmap and empty bounds, so the image takes no space until
            // onResourceReady fills it in.
            BitmapHolderDrawable holder = new BitmapHolderDrawable();

            // Glide scales the image to at most 750px with centerInside and skips its memory
            // cache.
            RequestOptions options = new RequestOptions()
                    .override(750)
                    .centerInside()
                    .skipMemoryCache(true);

            // The application context ties the load to the app rather than to a screen, and
            // backslash-escaped quotes are stripped from the source before loading.
            Glide.with(textView.getContext().getApplicationContext())
                    .load(source
                            .replace("\\\"", ""))
                    .apply(options)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                            // Content width of the text view; it is zero before layout, and then
                            // the check below drops the image.
                            int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();

                            // Non-bitmap resources are rasterised at no more than half that width;
                            // the holder bounds below scale them back up.
                            Bitmap bitmap = getBitmapFromDrawable(resource, maxWidth / 2);

                            JaltalorLog.debug("RichTextTAG", "onResourceReady()", maxWidth, bitmap, resource);

                            if (bitmap == null || maxWidth <= 0 || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) { return; }

                            holder.bitmap = bitmap;

                            // Worked example: a 400x200 bitmap with a 600px content width gives
                            // bounds of 600x300, so each image spans the full content width.
                            int height = (int) (bitmap.getHeight() / (float) bitmap.getWidth() * maxWidth);
                            int width = maxWidth;

                            holder.setBounds(0, 0, width, height);

                            // Re-setting the same text makes TextView rebuild its layout so the
                            // span uses the holder's new bounds.
                            textView.setText(textView.getText());
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });

            return holder;
        }
    }

    public static class BitmapHolderDrawable extends BitmapDrawable {
        protected Bitmap bitmap;

        @Override
        public void draw(Canvas canvas) {
            // Stretches the bitmap into the bounds and draws nothing before a bitmap arrives.
            if (bitmap != null) canvas.drawBitmap(bitmap, null, getBounds(), getPaint());
        }
    }

    public static Bitmap getBitmapFromDrawable(Drawable drawable, int maxWitdh) {

        // Null, or a drawable without a positive intrinsic size, yields null.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) { return null; }

        if (drawable instanceof BitmapDrawable) {
            // Bitmap drawables return their own bitmap unscaled, whatever maxWitdh is.
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = null;
        try {
            // Worked example: an intrinsic size of 800x400 with maxWitdh 300 gives a 300x150
            // bitmap. The width never exceeds maxWitdh and the ratio is kept.
            int width = Math.min(drawable.getIntrinsicWidth(), maxWitdh);
            int height = (int) (drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth() * width);

            JaltalorLog.debug("RichTextTAG", "getBitmapFromDrawable()", width, height, drawable);

            // ARGB_4444 uses half the memory of ARGB_8888 at the cost of colour depth.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } catch (Exception e) {
            // A failure such as a zero computed height is logged and reported as null.
            JaltalorLog.errorWithThrowable("RichTextTAG", "getBitmapFromDrawable()", e);
            return null;
        }

        return bitmap;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
