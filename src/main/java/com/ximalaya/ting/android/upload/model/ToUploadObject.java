/*
 * Tracks the upload items of one object and counts how many of their bytes are done. Each item is
 * added once; its size joins the total, and also joins the uploaded count when it already carries
 * a non-zero upload id. As each file finishes, setFileUploadId or setFileUploadUrl stores its id.
 * Both then report whether every item now has one, which tells callers the whole object is
 * complete. An upload id of 0 means not yet uploaded.
 */
package com.ximalaya.ting.android.upload.model;

import android.text.TextUtils;

import com.ximalaya.ting.android.upload.common.ImageType;

import java.util.ArrayList;
import java.util.List;

public class ToUploadObject implements IToUploadObject {
    private volatile List<UploadItem> mUploadItems;
    /**
     * 已经上传到服务器的文件总的大小
     */
    private volatile long mHadUploadedFileSize;
    /**
     * 总的需要上传的文件大小
     */
    private volatile long mTotalSize;

    @Override
    public synchronized void addUploadItem(UploadItem uploadItem) {
        if (mUploadItems == null) {
            mUploadItems = new ArrayList<>();
        }

        // The same instance is counted once. UploadItem defines no equals, so two distinct items
        // with equal keys are both added.
        if (!mUploadItems.contains(uploadItem)) {
            mUploadItems.add(uploadItem);
            long fileSize = uploadItem.getFileSize();
            mTotalSize += fileSize;
            if (uploadItem.getUploadId() != 0) {
                mHadUploadedFileSize += fileSize;
            }
        }
    }

    @Override
    public synchronized long getHadUploadedSize() {
        return mHadUploadedFileSize;
    }

    @Override
    public synchronized long getTotalSize() {
        if (mUploadItems == null || mUploadItems.size() == 0) {
            return 0;
        }
        // The total is recomputed from current file lengths on each call, because getFileSize
        // reads the disk. For example, files of 100 and 300 bytes give 400, and a deleted file
        // adds 0.
        mTotalSize = 0;
        for (UploadItem uploadItem : mUploadItems) {
            mTotalSize += uploadItem.getFileSize();
        }
        return mTotalSize;
    }

    @Override
    public UploadItem getUploadItem(String key) {
        if (mUploadItems == null || mUploadItems.size() == 0) {
            return null;
        }
        for (UploadItem uploadItem : mUploadItems) {
            // key must be non-null; items whose key is null never match.
            if (key.equals(uploadItem.getUploadKey())) {
                return uploadItem;
            }
        }
        return null;
    }

    @Override
    public List<UploadItem> getUploadItems() {
        return mUploadItems;
    }

    /**
     * Audio items count as done once they have a non-zero upload id; other types need only a
     * non-empty file path.
     */
    public boolean isItemDownloaded(UploadItem item) {
        boolean isDownloaded = false;
        if (ImageType.audio.getName().equals(item.getUploadType())) {
            if (item.getUploadId() != 0) {
                isDownloaded = true;
            }
        } else {
            if (!TextUtils.isEmpty(item.getFilePath())) {
                isDownloaded = true;
            }
        }

        return isDownloaded;
    }

    @Override
    public boolean isUploadMyItem(String key) {
        if (mUploadItems == null || mUploadItems.size() == 0) {
            return false;
        }

        for (UploadItem uploadItem : mUploadItems) {
            // equals is called on the item's key, so every item in the list must have a non-null
            // upload key.
            if (uploadItem.getUploadKey().equals(key)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public synchronized boolean setFileUploadId(String key, long uploadId) {
        if (mUploadItems == null || mUploadItems.size() == 0) {
            return false;
        }
        boolean res = true;
        // For example, with items A and B and B still at id 0, setting A returns false. Setting B
        // later returns true because A now has an id.
        for (UploadItem uploadItem : mUploadItems) {
            if (uploadItem.getUploadKey().equals(key)) {
                uploadItem.setUploadId(uploadId);
                mHadUploadedFileSize += uploadItem.getFileSize();
            } else if (uploadItem.getUploadId() == 0) {
                res = false;
            }
        }

        return res;
    }

    @Override
    public synchronized boolean setFileUploadUrl(String key, String fileUrl, long uploadId) {
        if (mUploadItems == null || mUploadItems.size() == 0) {
            return false;
        }
        // Returns true only when every other item already has an upload id.
        boolean res = true;
        for (UploadItem item : mUploadItems) {
            if (item.getUploadKey().equals(key)) {
                item.setFileUrl(fileUrl);
                item.setUploadId(uploadId);
                mHadUploadedFileSize += item.getFileSize();
            } else if (item.getUploadId() == 0) {
                res = false;
            }
        }
        return res;
    }
}
