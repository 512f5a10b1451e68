/* Stand-in for the in-house hybrid container's page lifecycle listener (back press, destroy, reset). */
package hybrid.bridge.web.core.api;

import hybrid.web.container.core.sdk.JsBridge;

public interface LifeCycleListener {

    /** Return true to consume the back press. */
    boolean onBack();

    void onDestroy(JsBridge host);

    void reset(JsBridge host);

    /** Does nothing; override what is needed. */
    class Adapter implements LifeCycleListener {
        @Override
        public boolean onBack() {
            return false;
        }

        @Override
        public void onDestroy(JsBridge host) {
        }

        @Override
        public void reset(JsBridge host) {
        }
    }
}
