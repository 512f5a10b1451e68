package com.zalrovo.task;

/**
 * The reply of a request: the raw body text, the HTTP code and message, the time taken and the
 * exception if it failed.
 */
public interface Response {

    boolean isSuccess();

    int getResponseCode();

    String getResponseMessage();

    String get();

    Exception getException();

    long getResponseTime();
}
