/* Stand-in for the in-house login service's request failure (code + message). */
package com.ximalaya.ting.android.loginservice.base;

public class LoginException extends Exception {

    private final int code;

    public LoginException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
