/* Stand-in for the in-house login service's SMS verification answer: the key that proves the code was checked. */
package com.ximalaya.ting.android.loginservice.model;

import com.ximalaya.ting.android.loginservice.BaseResponse;

public class VerifySmsResponse extends BaseResponse {

    private String bizKey;

    public String getBizKey() {
        return bizKey;
    }
}
