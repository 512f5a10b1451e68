/*
 * Holds one provider's actions, mapping action names to JsAbility entries that are created lazily
 * from their class and then cached. exec looks up the named action and hands it the bridge, the
 * arguments and the result callback. It throws NoSuchActionException when the name is unknown.
 * Subclasses such as AuthorizedProvider override exec to add checks around the same lookup.
 */
package com.ximalaya.ting.android.hybridview.provider;

import com.ximalaya.ting.android.hybridview.model.JsCmdArgs;

import hybrid.web.container.core.sdk.JsBridge;
import hybrid.web.container.core.sdk.NativeResponse;
import hybrid.web.container.core.sdk.exception.JsCmdException;
import hybrid.web.container.core.sdk.exception.NoSuchActionException;

import java.util.HashMap;

import org.json.JSONObject;

public class AbilityProvider {

    private static final String TAG = "a";
    protected String providerName;
    public static final String CMD = "cmd";
    public static final String ACTION = "action";
    public static final String VERSION = "apiVersion";
    public static final String JSSDK_VERSION = "version";
    public static final String SERVICE = "service";
    public static final String ARGS = "args";

    public static final String KEY = "key";


    private HashMap<String, Ability<JsAbility>> abilityHashMap = new HashMap<>();

    /**
     * A null command throws at once. Otherwise only the action name and actionArgs go on to exec,
     * together with both callback values.
     */
    public void execAsync(final JsBridge bridge, JsCmdArgs jsCmdArgs, String callBack, JsAbility.Callback2 callback) throws Throwable {
        if (jsCmdArgs == null) {
            throw new JsCmdException(new NullPointerException("jsCmdArgs is null"));
        }
        exec(bridge, jsCmdArgs.action, jsCmdArgs.actionArgs, callBack, callback);
    }

    /**
     * Deprecated synchronous path. An unknown action or a null command yields
     * NativeResponse.fail().
     */
    @Deprecated
    public NativeResponse execSync(final JsBridge bridge, JsCmdArgs jsCmdArgs, String callBk) {
        if (jsCmdArgs != null) {
            JsAbility action = getAction(jsCmdArgs.action);
            if (action != null) {
                return action.doActionSync(bridge, jsCmdArgs, callBk);
            }
        }
        return NativeResponse.fail();
    }

    /**
     * Passes callBack as the last argument of doAction. The subclass override passes the page URL
     * in that position instead.
     */
    public void exec(JsBridge bridge, String action, JSONObject args, String callBack, JsAbility.Callback2 callback) throws Throwable {
        JsAbility doAction = getAction(action);
        if (doAction == null) throw new NoSuchActionException(providerName, action);
        doAction.doAction(bridge, args, callback, callBack);
    }


    /**
     * Creates the JsAbility on first use and caches it back into the same Ability, so later calls
     * share one instance. Creation failures are printed and give null, and exec then reports that
     * as NoSuchActionException.
     */
    public JsAbility getAction(String action) {
        JsAbility doAction = null;
        try {
            Ability<JsAbility> ability = abilityHashMap.get(action);
            if (ability != null) {
                Class<? extends JsAbility> abilityCls = ability.abilityCls;
                if (abilityCls != null) {
                    if (ability.abilityImpl != null) {
                        doAction = ability.abilityImpl;
                    } else {
                        doAction = abilityCls.newInstance();
                        ability.abilityImpl = doAction;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return doAction;
    }

    public void addAction(String action, Class<? extends JsAbility> abilityCls) {
        abilityHashMap.put(action, new Ability<>(abilityCls, null));
    }

    /**
     * forVersion is ignored, and the action is registered the same way as without a version.
     */
    public void addAction(String action, JsAbility abilityItem, String forVersion) {
        addAction(action, abilityItem);
    }

    public void addAction(String action, JsAbility abilityItem) {
        setAction(action, abilityItem);
    }

    /**
     * Replaces any earlier entry for the same action. abilityItem must not be null, because its
     * getClass() is called.
     */
    public void setAction(String action, JsAbility abilityItem) {
        abilityHashMap.put(action, new Ability<>(abilityItem.getClass(), abilityItem));
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getProviderName() {
        return providerName;
    }
}
