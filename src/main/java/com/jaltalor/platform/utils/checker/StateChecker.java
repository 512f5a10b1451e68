/*
 * Declares a single check for whether some state is currently available.
 */
package com.jaltalor.platform.utils.checker;

public interface StateChecker {

    boolean isAvailable();
}
