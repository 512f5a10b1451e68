package com.ximalaya.ting.android.upload.model;

import java.util.List;

/**
 * 需要上传的对象（具体对象用于标记上传过的条目）
 *
 */
public interface IToUploadObject {

    /**
     * 添加一个条目
     *
     * @param uploadItem 添加进来的条目
     */
    void addUploadItem(UploadItem uploadItem);

    /**
     * 获取该对象已经上传的条目大小
     */
    long getHadUploadedSize();

    /**
     * 获取该对象的总的上传条目大小
     */
    long getTotalSize();

    /**
     * 根据条目key 获取条目对象
     *
     * @param key 条目的key值
     * @return 条目
     */
    UploadItem getUploadItem(String key);

    /**
     * 获取该上传对象对应的上传条目结合
     */
    List<UploadItem> getUploadItems();

    /**
     * 是否是该上传对象对应的条目的标记
     *
     * @param key 上传条目的key
     */
    boolean isUploadMyItem(String key);

    /**
     * 设置文件的uploadId
     *
     * @param key      文件的key
     * @param uploadId 上传后拿到的id
     * @return 是否上传完毕，如果没有上传完毕，继续等待
     */
    boolean setFileUploadId(String key, long uploadId);

    /**
     * 设置文件的oss的上传链接
     *
     * @param key      上传对象的key
     * @param fileUrl  当前的key对应的上传成功后的oss的地址
     * @param uploadId 上传后拿到的id
     * @return 是否上传完毕，如果没有上传完毕，继续等待
     */
    boolean setFileUploadUrl(String key, String fileUrl, long uploadId);
}
