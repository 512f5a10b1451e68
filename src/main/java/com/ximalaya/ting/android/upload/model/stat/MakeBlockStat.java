/*
 * Holds the statistics for one uploaded block and turns them into a flat string map for reporting.
 * parseResponse fills a new instance from an UploadResponse, the setters let callers add timing
 * and block position, and getMapData reads the fields back through the getters. Gson names for the
 * block count and block number match the keys that getMapData writes.
 */
package com.ximalaya.ting.android.upload.model.stat;

import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.android.upload.UploadManager;
import com.ximalaya.ting.android.upload.http.UploadResponse;
import com.ximalaya.ting.android.upload.util.NetworkUtils;
import com.ximalaya.ting.android.upload.util.Params;

public class MakeBlockStat {
    private long uid;
    private long uploaded;
    private long uploadAt;
    private long blockSize;
    /**
     * Gson reads and writes this field as "block-count", the same key getMapData uses.
     */
    @SerializedName(value = "block-count")
    private int blockCount;
    private String location;
    private String token;
    /**
     * Gson reads and writes this field as "block-num", the same key getMapData uses.
     */
    @SerializedName(value = "block-num")
    private int blockIndex;

    private long uploadCost;
    /**
     * These three start at zero, so a stat built from a null response reports 0 for each.
     */
    private int  retryCount = 0;
    private int  responseRet = 0;
    private int  responseHttpStatus = 0;
    private String responseMsg;
    private String net;
    private String sdk;

    private String reason;

    /**
     * A null response gives a stat with every number at zero and every string null. Otherwise it
     * copies status, retCode, error and sign, and puts the response's uploadedChunks and
     * totalChunks into retryCount and blockSize.
     */
    public static MakeBlockStat parseResponse(UploadResponse response) {
        MakeBlockStat stat = new MakeBlockStat();
        if (response == null) {
            return stat;
        }
        stat.setResponseHttpStatus(response.status);
        stat.setResponseRet(response.retCode);
        stat.setReason(response.error);
        stat.setToken(response.sign);
        stat.setRetryCount(response.uploadedChunks);
        stat.setBlockSize(response.totalChunks);
        return stat;
    }

    public int getBlockCount() {
        return blockCount;
    }

    public int getBlockIndex() {
        return blockIndex;
    }

    public long getBlockSize() {
        return blockSize;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Every value is turned into a string with "" +, so a null reason or token becomes the text
     * "null". The uid, location and responseMsg fields are not added. The net and sdk fields are
     * not read: the current network type and the fixed "android" are sent instead.
     */
    public Params getMapData() {
        Params map = new Params();
        map.putValue("uploaded", "" + this.getUploaded());
        map.putValue("blockSize", "" + this.getBlockSize());
        map.putValue("uploadAt", "" + this.getUploadAt());
        map.putValue("uploadCost", "" + this.getUploadCost());
        map.putValue("retryCount", "" + this.getRetryCount());
        // The "net" key is left out when no application context has been set.
        if (UploadManager.appContext != null)
            map.putValue("net", "" + NetworkUtils.getNetworkType(UploadManager.appContext));
        map.putValue("responseRet", "" + this.getResponseRet());
        map.putValue("responseHttpStatus", "" + this.getResponseHttpStatus());
        map.putValue("sdk", "android");
        map.putValue("reason", "" + this.getReason());
        map.putValue("block-count", "" + this.getBlockCount());
        map.putValue("token", "" + this.getToken());
        map.putValue("block-num", "" + this.getBlockIndex());
        return map;
    }

    public String getNet() {
        return net;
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

    public String getToken() {
        return token;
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

    public void setBlockCount(int blockCount) {
        this.blockCount = blockCount;
    }

    public void setBlockIndex(int blockIndex) {
        this.blockIndex = blockIndex;
    }

    public void setBlockSize(long blockSize) {
        this.blockSize = blockSize;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNet(String net) {
        this.net = net;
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

    public void setToken(String token) {
        this.token = token;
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
