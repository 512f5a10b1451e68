/*
 * Resume state for one file upload, serialized to JSON by DiskRecordStore. It holds the file's
 * path and length, the token reply, the server address, an offset, a modify time and a contexts
 * array. The constructor captures only path and length; every other field is filled through
 * setters.
 */
package com.ximalaya.ting.android.upload.model;

import java.io.File;

/**
 * 文件断点上传的记录需要保存的信息
 */
public class UploadFileRecord {
    /**
     * 上传文件的地址，唯一确认一个文件
     */
    private String filePath;
    /**
     * 文件的长度，唯一确认一个文件
     */
    private long size; //文件的长度，与absolutePath确定是否是用一个文件
    /**
     * 上传对应的token
     */
    private TokenResponse tokenResponse;
    /**
     * 上次上传的uri地址
     */
    private String serverIp;
    /**
     * 上次的上传到了的分片索引
     */
    private long offset;
    /**
     * Starts at 0; only setModifyTime changes it.
     */
    private long modifyTime;
    /**
     * Null until setContexts is called; the setter and getter pass the same array reference.
     */
    private String[] contexts;

    /**
     * Path and length are read here once, so a record made before the file changes keeps the old
     * size.
     */
    public UploadFileRecord(File file) {
        this.filePath = file.getAbsolutePath();
        this.size = file.length();
    }

    public String[] getContexts() {
        return contexts;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public long getOffset() {
        return offset;
    }

    public String getServerIp() {
        return serverIp;
    }

    public long getSize() {
        return size;
    }

    public TokenResponse getTokenResponse() {
        return tokenResponse;
    }

    public void setContexts(String[] contexts) {
        this.contexts = contexts;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTokenResponse(TokenResponse tokenResponse) {
        this.tokenResponse = tokenResponse;
    }
}
