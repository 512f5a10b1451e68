package com.ximalaya.ting.kid.data.web.internal.wrapper;

public class CopyrightWrapper extends BaseWrapper<CopyrightWrapper.Data> {

    public static class Data {
        /**
         * Starts true, so it stays true unless the response sets it.
         */
        public boolean hasCopyright = true;
    }

}
