/*
 * Renders a string as a square QR code bitmap of the requested pixel size using ZXing.
 */
package com.ximalaya.ting.kid.util;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.EnumMap;
import java.util.Map;

public class QrCodeUtils {

    private static final String TAG = "w0";

    /**
     * Shared encoding hints: UTF-8 text, error-correction level H (the highest), and a margin of 0
     * so no quiet zone is added around the code.
     */
    public static final Map<EncodeHintType, Object> QR_HINTS;

    static {
        QR_HINTS = new EnumMap<>(EncodeHintType.class);
        QR_HINTS.put(EncodeHintType.CHARACTER_SET, "utf-8");
        QR_HINTS.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        QR_HINTS.put(EncodeHintType.MARGIN,0);

    }

    public static Bitmap generateQrCode(String code, int size) {
        Log.e(TAG, "generateBitmap: " + size + "x" + size);

        MultiFormatWriter writer = new MultiFormatWriter();
        try {
            // This first encoding only supplies the module count; its matrix width plus 8 gives
            // qrWidth. The bitmap itself comes from the writer call below.
            QRCode qrCode = Encoder.encode(code, ErrorCorrectionLevel.L, QR_HINTS);
            ByteMatrix byteMatrix = qrCode.getMatrix();
            int actualWidth = byteMatrix.getWidth();
            int qrWidth = actualWidth + 8;

            // The matrix has exactly size by size cells, so it maps one-to-one onto the pixel
            // array indexed y * size + x.
            BitMatrix matrix = writer.encode(code, BarcodeFormat.QR_CODE, size, size, QR_HINTS);
            //二维矩阵转为一维像素数组
            int[] pixels = new int[size * size];
            int[] ints = matrix.getEnclosingRectangle();
            int left = ints[0];
            int rate = size / (qrWidth);
            Log.d(TAG, "width：" + size + "\tqrWidth：" + qrWidth + "\t" + left);
            // Set cells become opaque black (0xff000000) and clear cells become 0x00FFFFFF. The
            // bitmap is RGB_565, a format with no alpha channel.
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * size + x] = 0xff000000;
                    } else {
                        pixels[y * size + x] = 0x00FFFFFF;
                    }

                }
            }

            Bitmap bitmap = Bitmap.createBitmap(pixels, 0, size, size, size, Bitmap.Config.RGB_565);
            return bitmap;

        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }


}
