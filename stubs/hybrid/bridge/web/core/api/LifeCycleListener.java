/* Stand-in for the in-house hybrid container's page lifecycle listener (back press, destroy, reset, and the host
   fragment's start / resume / pause / stop, visibility and activity results). */
package hybrid.bridge.web.core.api;

import android.content.Intent;

import hybrid.web.container.core.sdk.JsBridge;

public interface LifeCycleListener {

    /** Return true to consume the back press. */
    boolean onBack();

    void onDestroy(JsBridge host);

    void reset(JsBridge host);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void visibleToUserChanged(boolean visibleToUser);

    /** A result for a request an action started from the host fragment. */
    void onActivityResult(int requestCode, int resultCode, Intent data);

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

        @Override
        public void onStart() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void visibleToUserChanged(boolean visibleToUser) {
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }
    }
}
