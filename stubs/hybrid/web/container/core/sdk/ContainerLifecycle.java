/* Stand-in for the in-house hybrid web container's lifecycle types. */
package hybrid.web.container.core.sdk;

import hybrid.bridge.web.core.api.LifeCycleListener;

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

    /** Carries an action's Listener as a bridge LifeCycleListener; equal when it wraps the same listener. */
    public static final class ListenerAdapter extends LifeCycleListener.Adapter {

        private final Listener listener;

        public ListenerAdapter(Listener listener) {
            this.listener = listener;
        }

        @Override
        public void onDestroy(JsBridge bridge) {
            listener.onDestroy(bridge);
        }

        @Override
        public void reset(JsBridge bridge) {
            listener.reset(bridge);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ListenerAdapter && ((ListenerAdapter) o).listener == listener;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(listener);
        }
    }
}
