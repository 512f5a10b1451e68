/*
 * Response envelope whose payload holds the record id and upload id.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

public class UgcWrapper extends BaseWrapper<UgcWrapper.Data> {

    public class Data {
        public long recordId;
        public long uploadId;
    }

}
