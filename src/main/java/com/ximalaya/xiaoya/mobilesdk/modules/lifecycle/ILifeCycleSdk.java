package com.ximalaya.xiaoya.mobilesdk.modules.lifecycle;

/**
 * Lifecycle part of the mobile SDK. Nothing in the app calls into it, so it declares no calls.
 */
public interface ILifeCycleSdk {

    final class Factory {
        public static ILifeCycleSdk create() {
            return new ILifeCycleSdk() {
            };
        }
    }
}
