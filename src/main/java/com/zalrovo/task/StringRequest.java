package com.zalrovo.task;

/**
 * A request whose reply is read as text. It is sent as POST, with the added parameters in the
 * body.
 */
public class StringRequest extends HttpRequest<String> {

    public StringRequest(String url) {
        super(url, "POST");
    }

    /**
     * Adds a parameter.
     */
    public StringRequest add(String key, String value) {
        addParam(key, value);
        return this;
    }

    /**
     * Sets the body content type, e.g. application/x-www-form-urlencoded.
     */
    public StringRequest contentType(String contentType) {
        setContentType(contentType);
        return this;
    }
}
