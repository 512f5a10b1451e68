/*
 * Sends upload statistics for a finished file or block through the UploadManager's HTTP client. It
 * picks the file or block stat endpoint from response.file.
 */
package com.ximalaya.ting.android.upload.stat;

import com.ximalaya.ting.android.upload.UploadManager;
import com.ximalaya.ting.android.upload.http.HttpClient;
import com.ximalaya.ting.android.upload.http.UploadResponse;
import com.ximalaya.ting.android.upload.model.stat.MakeBlockStat;
import com.ximalaya.ting.android.upload.model.stat.MakeFileStat;

public class StatReporter {

    /**
     * 上报文件或分块的上传统计
     *
     * @param response
     */
    public static void report(UploadResponse response) {
        // Without a manager instance there is no client, so the report is dropped silently.
        if (UploadManager.getInstanceOrNull() == null) {
            return;
        }

        HttpClient uploader = UploadManager.getInstanceOrNull().getUploader();
        if (response.file) {
            uploader.sendStat(MakeFileStat.parseResponse(response).getMapData(), true);
        } else {
            uploader.sendStat(MakeBlockStat.parseResponse(response).getMapData(), false);
        }

    }
}
