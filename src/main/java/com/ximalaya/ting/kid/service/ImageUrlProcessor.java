/*
 * Appends resize parameters to image URLs on a single base host, so that images are requested at
 * the width they will be shown. initScreenWidth must run first; until then the width is 0, and
 * matching URLs get columns=0.
 */
package com.ximalaya.ting.kid.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ximalaya.ting.kid.system.test.TestModeConfig;

public class ImageUrlProcessor {
    /**
     * The host is chosen once, at class load, from the test-mode setting.
     */
    private static final String imageBaseUrl = TestModeConfig.getInstance().isProd()
            ? "https://images.cdn.example"
            : "http://192.168.60.48:8080";
    private int screenWidth;

    public static ImageUrlProcessor getInstance() {
        return InstanceHolder.instance;
    }

    public void initScreenWidth(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
    }

    public boolean isImageUrl(String url) {
        // The url must be non-null here, unlike in resizeImageUrl.
        return url.startsWith(imageBaseUrl);
    }

    public String resizeImageUrl(String url, float screenWidthRatio) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        // For example, a 1080-pixel screen at ratio 0.5 gives 540, so the URL gains
        // "!op_type=3&columns=540". A ratio of 1.5 gives 1620, which is above 1280, so the URL is
        // returned unchanged.
        int containerWidth = (int) (screenWidth * screenWidthRatio);
        if (url.startsWith(imageBaseUrl) && containerWidth <= 1280) {
            return url + "!op_type=3&columns=" + containerWidth;
        } else {
            return url;
        }
    }

    private static class InstanceHolder {
        static ImageUrlProcessor instance = new ImageUrlProcessor();
    }

}
