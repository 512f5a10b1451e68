package com.zalrovo.task;

/**
 * The reply NetworkExecutor gives for a request; successful when a reply came without an
 * exception.
 */
public class HttpResponse<T> implements Response {
    private final int responseCode;
    private final String responseMessage;
    private final String content;
    private final Exception exception;
    private final long responseTime;

    HttpResponse(int responseCode, String responseMessage, String content, Exception exception, long responseTime) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.content = content;
        this.exception = exception;
        this.responseTime = responseTime;
    }

    @Override
    public boolean isSuccess() {
        return exception == null;
    }

    @Override
    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String getResponseMessage() {
        return responseMessage;
    }

    /**
     * The body text; null when no body was read.
     */
    @Override
    public String get() {
        return content;
    }

    @Override
    public Exception getException() {
        return exception;
    }

    /**
     * Milliseconds from sending the request to reading the reply.
     */
    @Override
    public long getResponseTime() {
        return responseTime;
    }
}
