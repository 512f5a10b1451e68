/* Stand-in for the in-house JS-SDK's network adapter, implemented by the app: host checks and reports.
   The JS-API list check (requestCheckJsSdkApiList) takes the app's own ConfigArgs / AuthorizedResult models and
   is left out until those exist. */
package hybrid.jssdk.bridge.core.api;

import hybrid.web.container.core.sdk.JsBridge;
import hybrid.web.container.core.sdk.NativeResponse;

public interface JsSdkNetworkAdapter {

    /** Asset path of the JS-SDK script injected into pages. */
    String getAssetJsFilePath();

    void postJsSdkActionError(String modelName, String errorInfo);

    /** Statistics of one JS call. */
    void doStaticUpload(JsBridge client, String appKey, String url, String function, long duration,
                        NativeResponse result);

    boolean isInternalUrl(JsBridge client, String url);
}
