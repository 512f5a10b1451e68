/*
 * Builds share images. createQrCode renders text as a black-and-white QR code bitmap with ZXing.
 * mergeBitmap copies a background and draws a QR code centred in its lower half, shrinking the
 * code to fit, and it accepts the null that createQrCode may return.
 */
package com.velvalix.frame.diandu.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享图：二维码与合成
 */
public class BitmapUtil {

    /**
     * A size x size black-on-white QR code of text, or null when it cannot be encoded.
     */
    public static Bitmap createQrCode(String text, int size) {
        if (text == null) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // The UTF-8 hint lets non-ASCII text such as Chinese be encoded, and the margin gives
            // a one-module quiet zone.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            // matrix.get takes the column first, so the row-major index y * size + x fills the
            // pixels line by line.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            return null;
        }
    }

    /**
     * The background with the QR code drawn centred in its lower half; a null QR code gives a copy
     * of the background.
     */
    public static Bitmap mergeBitmap(Bitmap background, Bitmap qrCode) {
        // Draws on a mutable ARGB_8888 copy, so the caller's background bitmap is not drawn on.
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        if (qrCode == null) {
            return result;
        }
        Canvas canvas = new Canvas(result);
        // The code may be at most as wide as the image and half its height: a 600 x 1000
        // background gives maxSize 500.
        int maxSize = Math.min(result.getWidth(), result.getHeight() / 2);
        // Only a code that is too wide is scaled down, to a square; a smaller one keeps its size.
        Bitmap code = qrCode.getWidth() > maxSize ? Bitmap.createScaledBitmap(qrCode, maxSize, maxSize, true) : qrCode;
        float left = (result.getWidth() - code.getWidth()) / 2f;
        // The code's centre sits at three quarters of the height, the middle of the lower half:
        // height 1000 and a 500 px code give top 750 - 250 = 500.
        float top = result.getHeight() * 3 / 4f - code.getHeight() / 2f;
        canvas.drawBitmap(code, left, top, null);
        return result;
    }
}
