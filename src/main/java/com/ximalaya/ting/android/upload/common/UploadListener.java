package com.ximalaya.ting.android.upload.common;

/**
 * Listener type an UploadConfig can carry; the upload code declares no callbacks on it.
 */
public interface UploadListener {
}
