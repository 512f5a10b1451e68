/*
 * Turns a link string into a DeepLink carrying the original URL and its "to" query parameter,
 * after the host and path pass fixed checks.
 */
package com.ximalaya.ting.kid.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * 识别推荐App的分享链接，不符合格式时返回null
 */
public class DeepLinkParser {
    public static class DeepLink {
        private String url;
        private String target;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTarget(String target) {
            this.target = target;
        }

    }

    public static DeepLink parseDeepLink(String url) {
        if (TextUtils.isEmpty(url))
            return null;

        Uri deepLink;
        try {
            deepLink = Uri.parse(url);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        String host = deepLink.getHost();
        String path = deepLink.getPath();
        String target = deepLink.getQueryParameter("to");
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path) || TextUtils.isEmpty(target))
            return null;

        // Accepts the exact host or any subdomain of it. The leading dot in the suffix rejects
        // hosts that only end in the same letters without a dot boundary.
        boolean validHost = host.equals("audio-kids.example") || host.endsWith(".audio-kids.example");
        // The path only has to contain this fixed marker somewhere, not equal it.
        boolean validPath = path.contains("qrcode-7172636f6465");
        if (!validHost || !validPath) {
            return null;
        }

        DeepLink link = new DeepLink();
        link.setUrl(url);
        link.setTarget(target);
        return link;
    }

}
