/*
 * Rewrites URLs of known CDN hosts to a fixed partner proxy host. This happens only when the
 * account is flagged for free flow and the device is on mobile data with the matching operator;
 * otherwise the URL comes back unchanged. A NetworkMonitor listener registered in the constructor
 * stores the current network status, and reads and writes share the instance lock because the
 * listener and transform may run on different threads. Each host maps to a path prefix that goes
 * before the original path, and each rewrite is logged and sent as an analytics event.
 */
package com.ximalaya.ting.kid.service.interceptor;

import android.text.TextUtils;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.baseutils.UrlTransformer;
import com.ximalaya.ting.kid.baseutils.network.NetworkMonitor;
import com.ximalaya.ting.kid.baseutils.network.NetworkStatus;
import com.ximalaya.ting.kid.data.web.AccountManager;
import com.ximalaya.ting.kid.domain.model.account.Account;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class UnicomFreeFlowUrlTransformer implements UrlTransformer {

    private static final String TAG = "e";

    private NetworkStatus networkInfo;
    private NetworkMonitor networkMonitor;
    /**
     * Host-to-prefix table, filled in the constructor and only read afterwards.
     */
    private Map<String, String> hostPaths = new HashMap<>();

    /**
     * Writes under the same lock as getNetworkInfo, so transform sees the latest reported status.
     */
    private NetworkMonitor.NetworkListener networkListener = networkInfo -> {
        synchronized (UnicomFreeFlowUrlTransformer.this) {
            UnicomFreeFlowUrlTransformer.this.networkInfo = networkInfo;
        }
    };

    public UnicomFreeFlowUrlTransformer() {
        networkMonitor = NetworkMonitor.getInstance(TingApplication.getAppContext());
        networkMonitor.addListener(networkListener);

        // This host gets a fixed prefix; the others are derived by addHostMapping.
        hostPaths.put("fdfs.cdn.example", "/uc/fdfscdn");
        addHostMapping("audio.pay.cdn.example");
        addHostMapping("download.cdn.example");
        addHostMapping("imagev2.cdn.example");
        addHostMapping("vod.cdn.example");
    }

    // 将域名除顶级域外的各段倒序拼成路径前缀
    private void addHostMapping(String host) {
        String[] sp = host.split("\\.");
        StringBuilder prefix = new StringBuilder();
        // Starts at the second-to-last segment, dropping the last; e.g. "download.cdn.example"
        // gives "/cdn/download".
        for (int i = sp.length - 2; i >= 0; i--) {
            prefix.append("/").append(sp[i]);
        }
        hostPaths.put(host, prefix.toString());
    }

    private synchronized NetworkStatus getNetworkInfo() {
        return networkInfo;
    }

    @Override
    public String transform(String url) {
        if (TextUtils.isEmpty(url))
            return url;

        NetworkStatus info = getNetworkInfo();
        Account account = AccountManager.getInstance().getAccount();
        // Only accounts flagged for free flow are rewritten; with no account the URL is returned
        // unchanged.
        if (account == null || !account.isUnicomFreeFlowAccount()) {
            return url;
        }

        if (!info.isMobile())
            return url;
        if (info.operator != NetworkStatus.Operator.UNICOM)
            return url;

        String newUrl;
        try {
            URI uri = new URI(url);
            // The key is the authority, so a URL with an explicit port or user info does not match
            // a bare host entry and is left alone.
            String prefix = hostPaths.get(uri.getAuthority());
            if (prefix == null)
                return url;
            // The scheme becomes http and the host becomes the fixed partner host, while port,
            // query and fragment are kept; e.g. path /a.mp3 on download.cdn.example becomes
            // /cdn/download/a.mp3.
            URI uri2 = new URI("http", uri.getUserInfo(), "partner.iread.wo.com.cn",
                    uri.getPort(), prefix + uri.getPath(), uri.getQuery(), uri.getFragment());
            newUrl = uri2.toString();
            Logger2.info(TAG, "src:" + url + ", dest:" + newUrl);
            Event event = new Event();
            event.setServiceId("freeflow");
            event.setProp("src_url", url).setProp("dest_url", newUrl)
                    .setProp("operator", "unicom");
            event.send();
            return newUrl;
        } catch (Exception e) {
            // A malformed URL is logged and the original is returned.
            Logger2.error(TAG, e);
        }
        return url;
    }
}
