/*
 * Registers JS SDK providers under the "oxm_" namespace of the shared AbilityManager. That prefix
 * matches the service name JsCmdArgs builds for version "oxm", and the one AuthorizedProvider
 * removes again.
 */
package com.ximalaya.ting.android.hybridview.provider;

import android.app.Application;

import com.ximalaya.ting.android.hybridview.provider.config.ConfigProvider;

public class OxmProviderRegistry {

    public OxmProviderRegistry(Application app) {
        // Registers ConfigProvider by class under "oxm_common", so it is created on the first
        // lookup.
        addProvider("common", ConfigProvider.class);
    }

    public static void addAction(String providerName, String action, JsAbility abilityItem) {
        // "pay" is stored as "oxm_pay". Passing a name that already carries "oxm_" gives
        // "oxm_oxm_pay".
        providerName = "oxm_" + providerName;
        AbilityManager.getInstance().addAction(providerName, action, abilityItem);
    }

    public static void addProvider(String providerName, AuthorizedProvider provider) {
        providerName = "oxm_" + providerName;
        AbilityManager.getInstance().putProvider(providerName, provider);
    }

    public static void addProvider(String providerName, Class<? extends AuthorizedProvider> clz) {
        providerName = "oxm_" + providerName;
        AbilityManager.getInstance().registerProvider(providerName, clz);
    }
}
