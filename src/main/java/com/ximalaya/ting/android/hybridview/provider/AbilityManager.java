/*
 * Keeps a single registry, mapping provider names to Ability entries, where each entry holds a
 * class and maybe an instance. A provider registered only by class is created on first lookup with
 * its no-argument constructor and then stored. Every stored instance goes through putProvider,
 * where an optional interceptor may substitute its own provider.
 */
package com.ximalaya.ting.android.hybridview.provider;

import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.model.JsCmdArgs;

import java.util.HashMap;
import java.util.Map;

public class AbilityManager {


    /**
     * Keys are full provider names such as "oxm_common", the same form JsCmdArgs.service holds.
     */
    private Map<String, Ability<AbilityProvider>> abilityMap = new HashMap<>();
    private ProviderInterceptor interceptor;


    /**
     * The holder class is initialised on the first call, which builds the single instance lazily.
     */
    public static AbilityManager getInstance() {
        return Holder.INSTANCE;
    }

    public AbilityProvider getProviderFor(JsCmdArgs jsCmdArgs) {
        // Returns null for a null command or an empty service, without touching the map.
        return jsCmdArgs != null && !TextUtils.isEmpty(jsCmdArgs.service) ? findProvider(jsCmdArgs.service) : null;
    }

    /**
     * Returns the stored instance, or creates one from a class-only entry, names it, and stores it
     * through putProvider. Entries with a null class give null. Any failure during creation is
     * printed and swallowed, so null is returned.
     */
    public AbilityProvider findProvider(String name) {
        AbilityProvider provider = null;
        try {
            Ability<AbilityProvider> ability = abilityMap.get(name);
            if (ability != null) {

                Class<? extends AbilityProvider> abilityCls = ability.abilityCls;
                if (abilityCls != null) {
                    if (ability.abilityImpl != null) {
                        provider = ability.abilityImpl;
                    } else {
                        provider = abilityCls.newInstance();
                        provider.setProviderName(name);
                        putProvider(name, provider);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return provider;
    }

    /**
     * A call with any null argument does nothing. If no provider exists under the name, a plain
     * AbilityProvider is created and registered first, and then the action is set on it.
     */
    public void addAction(String providerName, String action, JsAbility abilityItem) {
        if (!(providerName == null || action == null || abilityItem == null)) {
            AbilityProvider provider = findProvider(providerName);
            if (provider == null) {
                provider = new AbilityProvider();
                putProvider(providerName, provider);
            }
            provider.setAction(action, abilityItem);
        }
    }

    /**
     * An existing entry keeps its registered class and only has its instance replaced. A new entry
     * records the runtime class of the provider actually stored. A null provider is ignored.
     */
    public void putProvider(String providerName, AbilityProvider provider) {
        if (provider != null) {
            if (interceptor != null) {
                SimpleAbilityProvider realProvider = interceptor.intercept(providerName, provider);
                if (realProvider != null)
                    provider = realProvider;
            }

            if (abilityMap.get(providerName) != null) {
                abilityMap.get(providerName).abilityImpl = provider;
            } else
                abilityMap.put(providerName, new Ability<>(provider.getClass(), provider));
        }
    }

    /**
     * Replaces any earlier entry, including a live instance, with a class-only entry.
     */
    public void registerProvider(String providerName, Class<? extends AbilityProvider> clz) {
        abilityMap.put(providerName, new Ability<>(clz, null));
    }

    private AbilityManager() {

    }

    private static class Holder {
        static AbilityManager INSTANCE = new AbilityManager();
    }
}
