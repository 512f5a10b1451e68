/*
 * Declares a supplier of a page id that reports whether it is enabled.
 */
package com.ximalaya.ting.android.xmtrace.page;

public interface PageIdSource {
    String getPageId();

    boolean isEnabled();
}
