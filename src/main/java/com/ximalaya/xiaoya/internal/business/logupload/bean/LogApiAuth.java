package com.ximalaya.xiaoya.internal.business.logupload.bean;

import androidx.annotation.Keep;

/**
 * Reply of the sign service: data.sign is the Authorization header of the upload.
 */
@Keep
public class LogApiAuth {
    private Data data;

    public Data getData() {
        return data;
    }

    @Keep
    public static class Data {
        private String sign;

        public String getSign() {
            return sign;
        }
    }
}
