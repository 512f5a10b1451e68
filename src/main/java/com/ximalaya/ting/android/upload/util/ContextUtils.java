package com.ximalaya.ting.android.upload.util;

import android.content.Context;

import com.ximalaya.ting.android.upload.UploadManager;

/**
 * The application context the upload module keeps, null until UploadManager is created.
 */
public class ContextUtils {

    public static Context getContext() {
        return UploadManager.appContext;
    }
}
