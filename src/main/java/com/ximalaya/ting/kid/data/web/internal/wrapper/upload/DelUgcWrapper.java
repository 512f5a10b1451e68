package com.ximalaya.ting.kid.data.web.internal.wrapper.upload;

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;

/**
 * Result of deleting recordings: success is set when the server removed them.
 */
public class DelUgcWrapper extends BaseWrapper<DelUgcWrapper.Data> {

    public static class Data {
        public boolean success;
    }
}
