/*
 * Pairs an implementation class with an optional instance, so the registries can create the
 * instance on first use.
 */
package com.ximalaya.ting.android.hybridview.provider;

import androidx.annotation.Keep;

@Keep
public class Ability<T> {
    Class<? extends T> abilityCls;
    T abilityImpl;

    public Ability(Class<? extends T> abilityCls, T abilityImpl) {
        this.abilityCls = abilityCls;
        this.abilityImpl = abilityImpl;
    }
}
