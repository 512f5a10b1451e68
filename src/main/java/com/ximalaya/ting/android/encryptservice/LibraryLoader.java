package com.ximalaya.ting.android.encryptservice;

import android.content.Context;

/**
 * Loads a native library by name, in place of System.loadLibrary.
 */
public interface LibraryLoader {

    void loadLibrary(Context context, String libName);
}
