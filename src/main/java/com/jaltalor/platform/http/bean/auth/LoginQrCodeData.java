/*
 * Wraps a login QR code reply: a numeric code, a message and a nested QrCode payload. QrCode holds
 * the code string, session id, text, title, share URL and qr_info. It also holds a Bitmap, whose
 * only setter is setBitmap.
 */
package com.jaltalor.platform.http.bean.auth;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

/**
 * LoginQrCodeData
 */

public class LoginQrCodeData {
    private int code;
    private QrCode data;
    private String msg;

    public QrCode getQrCode() {
        return data;
    }

    public boolean isSuccess() {
        // Two codes count as success, so a caller must not treat 10000 as an error.
        return code == 10000 || code == 0;
    }

    public static class QrCode {
        private Bitmap bitmap;
        private String qrcode;
        private String sid;
        private String text;
        private String title;
        private String wechat_share_url;
        /**
         * Read from the qr_info key, but no getter exposes it.
         */
        @SerializedName("qr_info")
        private String qrInfo;

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getQrcode() {
            return qrcode;
        }

        public String getSid() {
            return sid;
        }

        public String getText() {
            return text;
        }

        public String getTitle() {
            return title;
        }

        public String getWechatShareUrl() {
            return wechat_share_url;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }


}
