/* Stand-in for the in-house JS-SDK entry point: installs the app's network adapter and runs its provider registry. */
package app.js.sdk.web.core;

import android.app.Application;
import android.util.Log;

import java.lang.reflect.Constructor;

import hybrid.jssdk.bridge.core.api.JsSdkNetworkAdapter;
import hybrid.web.container.core.sdk.HybridEnvironment;

public final class JsSdkManager {

    private static final JsSdkManager INSTANCE = new JsSdkManager();

    private JsSdkManager() {
    }

    public static JsSdkManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param registry class whose constructor (Application), or no-arg constructor, registers the
     *                 JS providers and actions
     */
    public void init(Application app, Class<?> registry, JsSdkNetworkAdapter adapter) {
        HybridEnvironment.getInstance().setNetworkAdapter(adapter);
        if (registry == null) {
            return;
        }
        try {
            Constructor<?> ctor;
            try {
                ctor = registry.getDeclaredConstructor(Application.class);
                ctor.setAccessible(true);
                ctor.newInstance(app);
            } catch (NoSuchMethodException e) {
                ctor = registry.getDeclaredConstructor();
                ctor.setAccessible(true);
                ctor.newInstance();
            }
        } catch (Exception e) {
            Log.e("JsSdkManager", "cannot create provider registry " + registry.getName(), e);
        }
    }
}
