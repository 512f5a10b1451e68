/*
 * Holds a batch play-history reply's code and message; code 0 means success.
 */
package com.jaltalor.platform.http.bean.auth;

/**
 * PlayHistoryBatchResult
 */

public class PlayHistoryBatchResult {
    private int code;
    private String message;

    public boolean isSuccess() {
        return code == 0;
    }
}
