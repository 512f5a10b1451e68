/*
 * Called by AbilityManager.putProvider. A non-null return value replaces the provider that gets
 * stored.
 */
package com.ximalaya.ting.android.hybridview.provider;

public interface ProviderInterceptor {

    SimpleAbilityProvider intercept(String providerName, AbilityProvider proxy);

}
