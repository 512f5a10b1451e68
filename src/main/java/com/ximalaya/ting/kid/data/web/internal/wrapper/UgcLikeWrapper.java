/*
 * Reduces the response to a like request to its success flag, returned boxed from data.success.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

public class UgcLikeWrapper extends BaseWrapper<UgcLikeWrapper.Data>
        implements Convertible<Boolean> {

    @Override
    public Boolean convert() {
        return data.success;
    }

    public static class Data {
        public boolean success;
    }
}
