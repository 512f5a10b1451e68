/*
 * Response bean whose getShortUrl reads the nested result's shortUrl, returning an empty string
 * when the result object is absent.
 */
package com.ximalaya.ting.kid.huawei.support.bloom.http.bean;

import com.jaltalor.platform.http.bean.BaseResult;

public class ShortUrlResult extends BaseResult {

    private Result result;

    private static class Result {
        private String shortUrl;
    }

    public String getShortUrl() {
        if (null == result) {
            return "";
        }
        return result.shortUrl;
    }
}
