/* Stand-in for the in-house hybrid web container's bridge: the page host that JS actions run against.
   The app's web fragment implements it. */
package hybrid.web.container.core.sdk;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.tencent.smtt.sdk.WebView;

import java.util.Set;

import hybrid.bridge.web.core.api.LifeCycleListener;

public interface JsBridge {

    WebView getWebView();

    /** The fragment hosting the page: the one the container is attached to. */
    default Fragment getHostFragment() {
        return getAttachFragment();
    }

    /** The fragment the container is attached to. */
    Fragment getAttachFragment();

    Activity getActivity();

    Activity getActivityContext();

    /** True while the host still has a live activity. */
    boolean hasValidContext();

    /** Adds an action's lifecycle listener (destroy / reset of this bridge); registering one twice keeps one. */
    default void registerLifecycleListener(ContainerLifecycle.Listener listener) {
        addLifeCycleListener(new ContainerLifecycle.ListenerAdapter(listener));
    }

    void addLifeCycleListener(LifeCycleListener listener);

    void removeLifeCycleListener(LifeCycleListener listener);

    /** The listeners added so far, told of the page's and the host's lifecycle. */
    Set<LifeCycleListener> getLifeCycleListeners();
}
