/*
 * Contract for an image view that loads its picture from a resource id, a Drawable, a Bitmap or a
 * BitmapDecoderFactory. It also reports the image's size and whether the image has loaded. Zoom
 * goes through setScale and getScale, and a BlockImageLoader listener receives load events.
 */
package com.ximalaya.ting.kid.widget.largeimage;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.ximalaya.ting.kid.widget.largeimage.factory.BitmapDecoderFactory;

public interface ILargeImageView {

    void setImageDrawable(Drawable drawable);

    void setImage(int resId);

    void setImage(Drawable drawable);

    void setImage(Bitmap bitmap);

    void setImage(BitmapDecoderFactory factory, Drawable placeHolder);

    void setImage(BitmapDecoderFactory factory);

    int getImageWidth();

    int getImageHeight();

    boolean hasLoad();

    void setScale(float scale);

    float getScale();

    void setOnImageLoadListener(BlockImageLoader.OnImageLoadListener listener);

    BlockImageLoader.OnImageLoadListener getOnImageLoadListener();

}
