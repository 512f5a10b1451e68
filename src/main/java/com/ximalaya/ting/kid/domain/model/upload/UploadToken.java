/*
 * Pairs a token string with a Strategy. toString nests the Strategy's own output.
 */
package com.ximalaya.ting.kid.domain.model.upload;

public class UploadToken {

    public String token;
    public Strategy strategy;

    @Override
    public String toString() {
        return "UploadToken{" + "token='" + token + '\'' + ", strategy=" + strategy + '}';
    }
}
