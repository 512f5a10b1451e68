/*
 * Holds the statistics for a whole-file upload step and turns them into a flat string map for
 * reporting. parseResponse builds an instance from an UploadResponse, the setters add timing,
 * offset and concurrency, and getMapData reads all of it back through the getters. Unlike the
 * block stat, it puts an empty string in place of a missing error.
 */
package com.ximalaya.ting.android.upload.model.stat;

import android.text.TextUtils;

import com.ximalaya.ting.android.upload.UploadManager;
import com.ximalaya.ting.android.upload.http.UploadResponse;
import com.ximalaya.ting.android.upload.util.NetworkUtils;
import com.ximalaya.ting.android.upload.util.Params;

public class MakeFileStat {
    private int conCurrent;
    private long uid;
    private long uploaded;
    private long offset;
    private String location;
    private String fileName;
    private String fileExt;
    private long fileSize;
    private long uploadAt;
    private int  strategyId;
    private long uploadCost;
    private int  retryCount=0;
    private int  responseRet=0;
    private int  responseHttpStatus=0;
    private String responseMsg;
    private String net;
    private String sdk;

    private String reason;

    /**
     * A null response gives a stat with zeros and null strings. Otherwise uploadedChunks goes to
     * retryCount, uploadedBytes to fileSize, uploadId to fileName and token to fileExt.
     */
    public static MakeFileStat parseResponse(UploadResponse response) {
        MakeFileStat stat = new MakeFileStat();
        if (response == null) {
            return stat;
        }
        stat.setResponseHttpStatus(response.status);
        stat.setResponseRet(response.retCode);
        // A null or empty error becomes "", so getMapData sends an empty "reason" instead of the
        // text "null". A reason set through setReason(null) would still be sent as "null".
        stat.setReason(TextUtils.isEmpty(response.error) ? "" : response.error);
        stat.setRetryCount(response.uploadedChunks);
        stat.setFileSize(response.uploadedBytes);
        stat.setFileName(response.uploadId);
        stat.setFileExt(response.token);
        return stat;
    }


    public int getConCurrent() {
        return conCurrent;
    }

    public String getFileExt() {
        return fileExt;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Values are stringified with "" +, so an unset fileName or fileExt is sent as "null". The
     * strategyId, uid, location and responseMsg fields are not added. The fixed "android" and the
     * live network type are sent in place of the sdk and net fields.
     */
    public Params getMapData() {
        Params map = new Params();
        map.putValue("uploaded", "" + this.getUploaded());
        map.putValue("offset", "" + this.getOffset());
        map.putValue("fileSize", "" + this.getFileSize());
        map.putValue("uploadAt", "" + this.getUploadAt());
        map.putValue("uploadCost", "" + this.getUploadCost());
        map.putValue("retryCount", "" + this.getRetryCount());
        // The "net" key is left out when no application context has been set.
        if (UploadManager.appContext != null) {
            map.putValue("net", "" + NetworkUtils.getNetworkType(UploadManager.appContext));
        }
        map.putValue("responseRet", "" + this.getResponseRet());
        map.putValue("responseHttpStatus", "" + this.getResponseHttpStatus());
        map.putValue("sdk", "android");
        map.putValue("reason", "" + this.getReason());
        map.putValue("fileName", "" + this.getFileName());
        map.putValue("fileExt", "" + this.getFileExt());
        map.putValue("conCurrent", "" + this.getConCurrent());
        return map;
    }

    public String getNet() {
        return net;
    }

    public long getOffset() {
        return offset;
    }

    public String getReason() {
        return reason;
    }

    public int getResponseHttpStatus() {
        return responseHttpStatus;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public int getResponseRet() {
        return responseRet;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getSdk() {
        return sdk;
    }

    public int getStrategyId() {
        return strategyId;
    }

    public long getUid() {
        return uid;
    }

    public long getUploadAt() {
        return uploadAt;
    }

    public long getUploadCost() {
        return uploadCost;
    }

    public long getUploaded() {
        return uploaded;
    }

    public void setConCurrent(int conCurrent) {
        this.conCurrent = conCurrent;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNet(String net) {
        this.net = net;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setResponseHttpStatus(int responseHttpStatus) {
        this.responseHttpStatus = responseHttpStatus;
    }

    public void setResponseMsg(String responseMsg) {
        this.responseMsg = responseMsg;
    }

    public void setResponseRet(int responseRet) {
        this.responseRet = responseRet;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public void setStrategyId(int strategyId) {
        this.strategyId = strategyId;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUploadAt(long uploadAt) {
        this.uploadAt = uploadAt;
    }

    public void setUploadCost(long uploadCost) {
        this.uploadCost = uploadCost;
    }

    public void setUploaded(long uploaded) {
        this.uploaded = uploaded;
    }
}
