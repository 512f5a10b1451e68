/* Small stand-in for the outside in-house hybrid library's WebChromeClient helper: answers the JS-SDK's prompt()
   calls. A call (see JsCmdArgs) names a service and an action; the provider registered for the service runs it
   against the bridge. A sync call gets the result's JSON as the prompt's answer; an async call gets an empty answer
   and, each time the action delivers, window.nativeCallBack[key](resultJson) is run in the page. */
package hybrid.web.container.core.sdk;

import android.os.Handler;
import android.os.Looper;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.WebView;
import com.ximalaya.ting.android.hybridview.model.JsCmdArgs;
import com.ximalaya.ting.android.hybridview.provider.AbilityManager;
import com.ximalaya.ting.android.hybridview.provider.AbilityProvider;
import com.ximalaya.ting.android.hybridview.provider.JsAbility;

import org.json.JSONObject;

import hybrid.web.container.core.sdk.exception.JsCmdException;

public class JsSdkChromeHelper {

    private static final String TAG = "JsSdkChromeHelper";

    private final JsBridge bridge;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public JsSdkChromeHelper(JsBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * @return true when the prompt was a JS-SDK call and has been answered; false leaves a page's own prompt to the
     * WebView
     */
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        final JsCmdArgs args;
        try {
            args = JsCmdArgs.parse(message, defaultValue);
        } catch (JsCmdException e) {
            return false;
        }
        AbilityProvider provider = AbilityManager.getInstance().getProviderFor(args);
        if (provider == null) {
            HybridEnvironment.getInstance().getReporter().postJsSdkActionError("JSSDK",
                    "no provider for service " + args.service + ", action " + args.action);
            NativeResponse fail = NativeResponse.fail(-1L, "no such service " + args.service);
            if (args.isSync) {
                result.confirm(fail.toString());
            } else {
                result.confirm("");
                sendResult(args.callBackKey, fail);
            }
            return true;
        }
        if (args.isSync) {
            result.confirm(String.valueOf(provider.execSync(bridge, args, args.callBackKey)));
            return true;
        }
        result.confirm("");
        try {
            provider.execAsync(bridge, args, args.callBackKey, new JsAbility.Callback2() {
                @Override
                protected void onResult(NativeResponse response) {
                    sendResult(args.callBackKey, response);
                }
            });
        } catch (Throwable t) {
            HybridLogger.errorWithCause(TAG, "exec failed: " + args, t);
            sendResult(args.callBackKey, NativeResponse.fail(-1L, String.valueOf(t.getMessage())));
        }
        return true;
    }

    /** Runs the page's callback for key with the response's JSON, on the main thread. */
    private void sendResult(String key, NativeResponse response) {
        final String k = JSONObject.quote(String.valueOf(key));
        final String js = "javascript:window.nativeCallBack&&window.nativeCallBack[" + k + "]&&window.nativeCallBack["
                + k + "](" + JSONObject.quote(String.valueOf(response)) + ")";
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebView webView = bridge.getWebView();
                if (webView != null) {
                    webView.loadUrl(js);
                }
            }
        });
    }
}
