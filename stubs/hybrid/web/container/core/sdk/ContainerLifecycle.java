/* Stand-in for the in-house hybrid web container's lifecycle types. */
package hybrid.web.container.core.sdk;

public final class ContainerLifecycle {

    private ContainerLifecycle() {
    }

    /** Told when a bridge's page is destroyed or reset (reloaded / navigated away). */
    public abstract static class Listener {

        public void onDestroy(JsBridge bridge) {
        }

        public void reset(JsBridge bridge) {
        }
    }
}
