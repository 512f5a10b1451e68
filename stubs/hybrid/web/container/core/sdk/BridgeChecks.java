/* Small stand-in for the outside in-house hybrid library's bridge checks: whether a bridge's host can still be
   used (its fragment is added and its activity is neither finishing nor destroyed). */
package hybrid.web.container.core.sdk;

import android.app.Activity;
import android.os.Build;

import androidx.fragment.app.Fragment;

public final class BridgeChecks {

    private BridgeChecks() {
    }

    /** True while the bridge's host fragment is added and its activity is alive. */
    public static boolean isUsable(JsBridge bridge) {
        if (bridge == null) {
            return false;
        }
        Fragment fragment = bridge.getAttachFragment();
        if (fragment != null && !fragment.isAdded()) {
            return false;
        }
        Activity activity = fragment != null ? fragment.getActivity() : bridge.getActivityContext();
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
    }
}
