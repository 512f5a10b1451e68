package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import java.io.File;
import java.util.List;

/**
 * Told about each batch of log files before it is uploaded.
 */
public interface UploadListener {

    void onUpload(List<File> files);
}
