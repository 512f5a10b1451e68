package com.zalrovo.task;

import com.zalrovo.cancel.Cancelable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request: URL, method, parameters, headers and content type, plus the id and listener the
 * dispatcher sets before running it.
 */
public abstract class HttpRequest<T> implements Cancelable {
    private final String url;
    private final String method;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String contentType;

    private int requestId;
    private RequestListener<T> listener;
    private volatile boolean canceled;
    private volatile boolean started;
    private volatile boolean finished;

    protected HttpRequest(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Adds a parameter: in the query for GET, in the body otherwise. A later value of the same
     * key replaces the earlier one.
     */
    protected void addParam(String key, String value) {
        params.put(key, value);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setHeader(String key, String value) {
        headers.put(key, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    protected void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Sets the id and listener the dispatcher reports to.
     */
    @SuppressWarnings("unchecked")
    void prepare(int requestId, RequestListener listener) {
        this.requestId = requestId;
        this.listener = listener;
    }

    public int getRequestId() {
        return requestId;
    }

    public RequestListener<T> getListener() {
        return listener;
    }

    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Marks the request as started; called before it goes to the network.
     */
    void beforeExecute() {
        started = true;
    }

    /**
     * Marks the request as finished; called after the network call returned.
     */
    void afterExecute() {
        finished = true;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isFinished() {
        return finished;
    }
}
