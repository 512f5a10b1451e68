/*
 * Contract for creating a BitmapRegionDecoder, which may fail with IOException, and for reporting
 * image information as an int array.
 */
package com.ximalaya.ting.kid.widget.largeimage.factory;

import android.graphics.BitmapRegionDecoder;

import java.io.IOException;

public interface BitmapDecoderFactory {
    BitmapRegionDecoder made() throws IOException;

    int[] getImageInfo();
}
