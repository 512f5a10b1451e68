package com.ximalaya.ting.kid.widget.largeimage.factory;

import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;

import java.io.IOException;

/**
 * Decodes an image file on disk region by region.
 */
public class FilePathImageSource implements BitmapDecoderFactory {

    private final String path;

    public FilePathImageSource(String path) {
        this.path = path;
    }

    @Override
    public BitmapRegionDecoder made() throws IOException {
        return BitmapRegionDecoder.newInstance(path, false);
    }

    /**
     * Width and height of the file's image, read without decoding its pixels; zeros when the file
     * cannot be read as an image.
     */
    @Override
    public int[] getImageInfo() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }
}
