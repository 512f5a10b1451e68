/*
 * Turns an Android bitmap into a ZXing binary image and decodes a code from it. toBinaryBitmap
 * builds a luminance buffer from the pixels, wraps the whole bitmap in a PlanarYUVLuminanceSource
 * and binarizes it with HybridBinarizer. decodeQrCode then runs a MultiFormatReader over that
 * image.
 */
package com.ximalaya.ting.kid.util;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

public class QrCodeUtil {
    public static BinaryBitmap toBinaryBitmap(final Bitmap bitmap) {
        final PlanarYUVLuminanceSource planarYUVLuminanceSource = new PlanarYUVLuminanceSource(toYuvBytes(bitmap), bitmap.getWidth(), bitmap.getHeight(),
                0, 0, bitmap.getWidth(), bitmap.getHeight(), false);

        return new BinaryBitmap(new HybridBinarizer(planarYUVLuminanceSource));
    }

    /**
     * @return 解码出来的二维码
     * @throws NotFoundException 未识别到二维码
     */
    public static String decodeQrCode(final BinaryBitmap binaryBitmap) throws NotFoundException {
        MultiFormatReader reader = new MultiFormatReader();
        Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
        // The hint makes the reader interpret the code's bytes as UTF-8.
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        Result rawResult = reader.decode(binaryBitmap, hints);

        return rawResult.getText();
    }

    private static byte[] toYuvBytes(final Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        // The buffer is sized as a 4:2:0 frame, and PlanarYUVLuminanceSource reads only its first
        // width*height bytes as luminance.
        byte[] yuv = new byte[width * height * 3 / 2];
        int y, u, v, r, g, b;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int rgb = argb[i * width + j] & 0x00ffFFFF;
                r = (rgb >> 16) & 0xFF;
                g = (rgb >> 8) & 0xFF;
                b = rgb & 0xFF;

                // Fixed-point BT.601 luma with coefficients scaled by 256 and +128 for rounding.
                // Pure white gives ((220*255+128)>>8)+16 = 235.
                y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;

                y = y < 16 ? 16 : (y > 255 ? 255 : y);
                u = u < 0 ? 0 : (Math.min(u, 255));
                v = v < 0 ? 0 : (Math.min(v, 255));

                yuv[i * width + j] = (byte) y;
            }
        }
        return yuv;
    }
}
