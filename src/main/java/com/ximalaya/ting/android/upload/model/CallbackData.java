/*
 * Plain holder for an int bitTrate and a long fileId, with getters and setters and no checks. Both
 * start at zero.
 */
package com.ximalaya.ting.android.upload.model;

public class CallbackData {
    /**
     * 音质
     */
    private int bitTrate;
    /**
     * 文件id
     */
    private long fileId;

    public int getBitTrate() {
        return bitTrate;
    }

    public long getFileId() {
        return fileId;
    }

    public void setBitTrate(int bitTrate) {
        this.bitTrate = bitTrate;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }
}
