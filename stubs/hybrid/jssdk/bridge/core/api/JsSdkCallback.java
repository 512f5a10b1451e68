/* Stand-in for the in-house JS-SDK's result callback for host requests. */
package hybrid.jssdk.bridge.core.api;

public interface JsSdkCallback<T> {

    void onSuccess(T result);
}
