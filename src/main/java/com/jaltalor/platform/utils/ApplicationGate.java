/*
 * Approves application initialization: shouldInit returns true for every application.
 */
package com.jaltalor.platform.utils;

import android.app.Application;

public class ApplicationGate {
    public boolean shouldInit(Application application) {
        return true;
    }
}
