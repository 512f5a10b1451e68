package com.ximalaya.ting.kid.platform;

/**
 * An activity that tells its fragments the top system inset (the status bar height) to keep clear.
 */
public interface SystemInsetSupportable {

    int getTopInset();
}
