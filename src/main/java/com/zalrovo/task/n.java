package com.zalrovo.task;

/**
 * A request whose reply is read as text. It is sent as POST, with the added parameters in the
 * body.
 */
public class n extends HttpRequest<String> {

    public n(String url) {
        super(url, "POST");
    }

    /**
     * Adds a parameter.
     */
    public n k(String key, String value) {
        addParam(key, value);
        return this;
    }

    /**
     * Sets the body content type, e.g. application/x-www-form-urlencoded.
     */
    public n L(String contentType) {
        setContentType(contentType);
        return this;
    }
}
