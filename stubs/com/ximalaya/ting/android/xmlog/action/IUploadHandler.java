/* Stand-in for the in-house log library's upload side, implemented by the app: it owns the log directories and uploads finished files. */
package com.ximalaya.ting.android.xmlog.action;

import com.ximalaya.ting.android.xmlog.XmLogger;

import java.io.File;
import java.util.List;

public interface IUploadHandler {

    /** True when finished log files may be handed over for upload now. */
    boolean canUpdate();

    /** True when a real-time (sync) log may be sent now instead of written to file. */
    boolean canUploadSyncLog();

    /** Directory of the log file being written. */
    String getCacheDir();

    /** Directory of closed log files waiting for upload. */
    String getFileDir();

    /** JSON of the common fields written at the head of each new log file; null for none. */
    String getGlobalParams();

    /** Directory the handler uploads from; null to use the "tmp_" sibling of getFileDir(). */
    String getUploadDir();

    void onDebugLog(String logLevel, String tag, String text);

    void uploadFileList(List<File> fileList);

    void uploadSyncLog(XmLogger.Builder builder);
}
