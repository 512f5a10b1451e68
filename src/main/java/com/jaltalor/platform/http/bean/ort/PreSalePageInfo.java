/*
 * Holds a code, a message and a Data object carrying one URL; isAvailable decides whether the page
 * can be used.
 */
package com.jaltalor.platform.http.bean.ort;

import android.text.TextUtils;

public class PreSalePageInfo {
    private int code;
    private String msg;

    private Data data;

    public Data getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * True only when code is 0, data exists and url is non-empty; code 0 with url "" gives false.
     */
    public boolean isAvailable() {
        return code == 0 && data != null && !data.isUrlEmpty();
    }

    public class Data {
        private String url;

        public String getUrl() {
            return url;
        }

        public boolean isUrlEmpty(){
            return TextUtils.isEmpty(url);
        }
    }
}
