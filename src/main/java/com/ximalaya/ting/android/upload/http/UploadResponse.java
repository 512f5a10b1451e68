/*
 * Holds the outcome of one upload request and classifies it. Negative statuses mark local failures
 * (-2 cancelled, -3 exception, -1 and -100x network), 2000 marks a client error, and other values
 * are HTTP codes. retCode holds the server's "ret" field. The final fields are fixed when
 * UploadResponseBuilder or a static factory builds the object, while the chunk, token and mkfile
 * fields can be set afterwards.
 */
package com.ximalaya.ting.android.upload.http;

import android.text.TextUtils;

import com.ximalaya.ting.android.upload.model.MkFileResponse;

import java.util.Locale;

import org.json.JSONObject;

public final class UploadResponse {

    public final int status;
    public final String path;
    public final long duration;
    public final String error;
    public final String responseInfo;
    public final String serverIp;
    /**
     * Seconds since the epoch at the moment the object was built.
     */
    public final long time;
    public final long sent;
    public final JSONObject json;
    public final String sign;
    public final int retCode;

    public MkFileResponse mkFileResponse;
    public int totalChunks;
    public int uploadedChunks;
    public String uploadId;
    public String token;
    public long uploadedBytes;

    /**
     * Selects file or block statistics in StatReporter. The builder never sets it, so it starts
     * out false.
     */
    public boolean file;

    public MkFileResponse getMkFileResponse() {
        return mkFileResponse;
    }

    public static UploadResponse cancelled(String sign) {
        UploadResponseBuilder builder = new UploadResponseBuilder();
        builder.setStatus(-2);
        builder.setSign(sign);
        builder.setErrorMessage("cancelled by user");
        return builder.build();
    }

    public static UploadResponse error(Exception e, String sign) {
        UploadResponseBuilder builder = new UploadResponseBuilder();
        builder.setStatus(-3);
        builder.setSign(sign);
        builder.setErrorMessage(e.getMessage());
        return builder.build();
    }

    /**
     * 客户端返回错误
     */
    public static UploadResponse clientError() {
        UploadResponseBuilder builder = new UploadResponseBuilder();
        int status = 2000;
        builder.setStatus(status);
        return builder.build();
    }

    public boolean isCancelled() {
        return status == -2;
    }

    public boolean isNetworkError() {
        return status == -1 || status == -1003 || status == -1004 || status == -1001 || status == -1005;
    }

    public boolean isSuccess() {
        // Requires HTTP 200, no error text (null or empty), a parsed JSON object and ret 0. A
        // reply that lacks "ret" has retCode -1 and therefore fails.
        return status == 200 && TextUtils.isEmpty(error) && json != null && retCode == 0;
    }

    public boolean isServerError() {
        // Any 5xx status except 579 counts as a server error.
        return status >= 500 && status < 600 && status != 579;
    }

    public boolean isRetryable() {
        // Allows retries for network failures and for 200 replies that carry an error message, but
        // never for cancellations, 5xx other than 579, 400 or 599. For example, status -1001
        // returns true, status 200 with ret 5 and a message returns true, and status 503 returns
        // false.
        return !isCancelled() && (isNetworkError() || status == 200 && error != null) && !isServerError() && status != 400 && status != 599;
    }

    public void setMkFileResponse(MkFileResponse mkFileResponse) {
        this.mkFileResponse = mkFileResponse;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "{ver:%s,ResponseInfo:%s,status:%d,  path:%s, serverIp:%s, duration:%d s, time:%d, sent:%d,error:%s}",
                "7.3.10", responseInfo, status, path, serverIp, duration, time, sent, error);
    }

    /**
     * file_size is accepted but not stored. As HttpClient fills them, sent is the request body
     * length and duration is the elapsed time in milliseconds.
     */
    private UploadResponse(JSONObject json, int status, int ret, String path, String serverIp, long duration, long sent, String error, String sign, long file_size, boolean file) {
        this.json = json;
        this.status = status;
        this.path = path;
        this.duration = duration;
        this.error = error;
        this.serverIp = serverIp;
        this.responseInfo = "";
        this.time = System.currentTimeMillis() / 1000;
        this.sent = sent;
        this.sign = sign;
        this.retCode = ret;
        this.file = file;
    }

    public static class UploadResponseBuilder {
        /**
         * With no setters called, a build has status -1 and so counts as a network error;
         * errorMessage starts as an empty string, not null.
         */
        private int status = -1;
        private long offset;
        private String errorMessage = "";
        private String path;
        private String endpoint;
        private JSONObject json;
        private long bodyLength;
        private int retCode = 0;
        private String sign;
        private long fileSize;
        private boolean file;

        public UploadResponse build() {
            return new UploadResponse(json,
                    status,
                    retCode,
                    endpoint,
                    path,
                    offset,
                    bodyLength,
                    errorMessage,
                    sign,
                    fileSize,
                    file);
        }

        public UploadResponseBuilder setOffset(long offset) {
            this.offset = offset;
            return this;
        }

        public UploadResponseBuilder setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public UploadResponseBuilder setPath(String path) {
            String[] paths = ("" + path).split(":");
            String first = paths[0];
            // 保留分隔符 "/"之后的内容
            this.path = first.substring(Math.max(0, first.indexOf("/") + 1));
            return this;
        }

        public UploadResponseBuilder setEndpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public UploadResponseBuilder setJson(JSONObject json) {
            this.json = json;
            return this;
        }

        public UploadResponseBuilder setRetCode(int retCode) {
            this.retCode = retCode;
            return this;
        }

        public UploadResponseBuilder setBodyLength(long bodyLength) {
            this.bodyLength = bodyLength;
            return this;
        }

        public UploadResponseBuilder setStatus(int status) {
            this.status = status;
            return this;
        }

        public UploadResponseBuilder setFileSize(long fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public UploadResponseBuilder setSign(String sign) {
            this.sign = sign;
            return this;
        }
    }
}
