/*
 * Receives upload progress as the bytes written and the expected total length.
 */
package com.ximalaya.ting.android.upload.http;

public interface ProgressListener {
    void onProgress(long bytesWritten, long contentLength);
}
