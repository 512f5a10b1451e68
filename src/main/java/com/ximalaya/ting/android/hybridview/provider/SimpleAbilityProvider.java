/*
 * An AbilityProvider subclass with no members of its own, used as the interceptor's return type.
 */
package com.ximalaya.ting.android.hybridview.provider;

public class SimpleAbilityProvider extends AbilityProvider {
}
