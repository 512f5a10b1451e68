/*
 * Checked exception type for download errors; it carries only a detail message.
 */
package com.zalrovo.exception;

/**
 * 下载异常。
 */
public class DownloadException extends Exception {
    private static final long serialVersionUID = 114946L;

    public DownloadException(String detailMessage) {
        super(detailMessage);
    }

}
