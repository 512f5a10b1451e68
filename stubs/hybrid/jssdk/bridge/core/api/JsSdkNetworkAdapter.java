/* Stand-in for the in-house JS-SDK's network adapter, implemented by the app: host checks, JS-API list
   checks and reports. */
package hybrid.jssdk.bridge.core.api;

import com.ximalaya.ting.android.hybridview.model.AuthorizedResult;
import com.ximalaya.ting.android.hybridview.model.ConfigArgs;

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

    /** Asks whether a page may use the JS APIs it lists; the answer's ret 0 grants them. */
    void requestCheckJsSdkApiList(ConfigArgs args, JsSdkCallback<AuthorizedResult> callback);
}
