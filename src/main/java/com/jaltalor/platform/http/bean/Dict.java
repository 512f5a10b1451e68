/*
 * A pair of code and value strings; the no-argument constructor leaves both null.
 */
package com.jaltalor.platform.http.bean;

public class Dict {

    private String code;
    private String value;

    public Dict() {
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    public Dict(String code, String value) {
        super();
        this.code = code;
        this.value = value;
    }
}
