/*
 * Carries an integer error code next to its message as an unchecked exception, using CODE_DEFAULT
 * when only a message is given. @Keep stops code shrinking from removing or renaming the class.
 */
package com.jaltalor.platform.exception;

import androidx.annotation.Keep;

@Keep
public class JaltalorException extends RuntimeException {

    public static final int CODE_DEFAULT = 0x95000;

    public static final int CODE_SERVER = 0x95101;

    public static final int CODE_NOT_LOGIN = 0x95001;

    public static final int CODE_SUBSCRIBE_TOO_MANY_ALBUMS = 0x95002;

    /**
     * Both are final and set only by the constructors.
     */
    private final int errorCode;
    private final String errorMsg;


    /**
     * Uses CODE_DEFAULT as the error code.
     */
    public JaltalorException(String errorMsg) {
        super(errorMsg);
        this.errorCode = CODE_DEFAULT;
        this.errorMsg = errorMsg;
    }

    public JaltalorException(int errorCode,String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Replaces Throwable's form, so the output shows the code and the message in quotes but not
     * the package name.
     */
    @Override
    public String toString() {
        return "JaltalorException{" +
                "errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }
}
