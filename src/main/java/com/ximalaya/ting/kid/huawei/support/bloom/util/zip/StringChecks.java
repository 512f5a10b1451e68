package com.ximalaya.ting.kid.huawei.support.bloom.util.zip;

class StringChecks {

    /**
     * True for null, "" and strings of whitespace only.
     */
    static boolean isNullOrBlank(String string) {
        return string == null || string.trim().isEmpty();
    }
}
