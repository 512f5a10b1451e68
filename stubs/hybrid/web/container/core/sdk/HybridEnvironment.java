/* Stand-in for the in-house hybrid web container's environment: URL normalisation, JS-API config policy and the
   app's network adapter (set through JsSdkManager.init) used for host checks and error / statistics reports. */
package hybrid.web.container.core.sdk;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.model.AuthorizedResult;
import com.ximalaya.ting.android.hybridview.model.ConfigArgs;

import hybrid.jssdk.bridge.core.api.JsSdkCallback;
import hybrid.jssdk.bridge.core.api.JsSdkNetworkAdapter;

public final class HybridEnvironment {

    /** How long a verified JS-API config stays valid, in milliseconds. */
    private static final long AUTH_VALID_MS = 30L * 60L * 1000L;

    private static final HybridEnvironment INSTANCE = new HybridEnvironment();

    public interface UrlChecker {
        /** The page URL reduced to the form JS-API configs are keyed by. */
        String getCheckUrl(JsBridge bridge, String url);
    }

    public interface ConfigHelper {
        String getAuthUrl(JsBridge bridge, String url);

        void onConfigStart(JsBridge bridge);

        void onConfigReset(JsBridge bridge);

        long getAuthValidDuration();
    }

    private final UrlChecker urlChecker = new UrlChecker() {
        @Override
        public String getCheckUrl(JsBridge bridge, String url) {
            return stripQuery(url);
        }
    };

    private final ConfigHelper configHelper = new ConfigHelper() {
        @Override
        public String getAuthUrl(JsBridge bridge, String url) {
            return stripQuery(url);
        }

        @Override
        public void onConfigStart(JsBridge bridge) {
            HybridLogger.debug("HybridEnvironment", "config start " + bridge);
        }

        @Override
        public void onConfigReset(JsBridge bridge) {
            HybridLogger.debug("HybridEnvironment", "config reset " + bridge);
        }

        @Override
        public long getAuthValidDuration() {
            return AUTH_VALID_MS;
        }
    };

    /** Used until the app sets its own adapter: nothing is internal, reports are only logged. */
    private static final JsSdkNetworkAdapter LOGGING_ADAPTER = new JsSdkNetworkAdapter() {
        @Override
        public String getAssetJsFilePath() {
            return null;
        }

        @Override
        public void postJsSdkActionError(String modelName, String errorInfo) {
            Log.w("HybridEnvironment", modelName + ": " + errorInfo);
        }

        @Override
        public void doStaticUpload(JsBridge client, String appKey, String url, String function, long duration,
                                   NativeResponse result) {
            Log.d("HybridEnvironment", "appId=" + appKey + " url=" + url + " function=" + function
                    + " ms=" + duration + " result=" + result);
        }

        @Override
        public boolean isInternalUrl(JsBridge client, String url) {
            return false;
        }

        @Override
        public void requestCheckJsSdkApiList(ConfigArgs args, JsSdkCallback<AuthorizedResult> callback) {
            callback.onSuccess(new AuthorizedResult(-1, "no host adapter"));
        }
    };

    private volatile JsSdkNetworkAdapter adapter;

    private HybridEnvironment() {
    }

    public static HybridEnvironment getInstance() {
        return INSTANCE;
    }

    /** Installs the app's adapter (JsSdkManager.init does this). */
    public void setNetworkAdapter(JsSdkNetworkAdapter adapter) {
        this.adapter = adapter;
    }

    public UrlChecker getUrlChecker() {
        return urlChecker;
    }

    public ConfigHelper getConfigHelper() {
        return configHelper;
    }

    /** Receives action errors and per-call statistics. */
    public JsSdkNetworkAdapter getReporter() {
        JsSdkNetworkAdapter a = adapter;
        return a != null ? a : LOGGING_ADAPTER;
    }

    /** Answers host questions (internal URLs, JS-API list checks). */
    public JsSdkNetworkAdapter getHostAdapter() {
        return getReporter();
    }

    /** "https://a.b/c?x=1#y" gives "https://a.b/c"; text that is not a URL comes back unchanged. */
    private static String stripQuery(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getAuthority() == null) {
            return url;
        }
        String path = uri.getEncodedPath();
        return uri.getScheme() + "://" + uri.getEncodedAuthority() + (path != null ? path : "");
    }
}
