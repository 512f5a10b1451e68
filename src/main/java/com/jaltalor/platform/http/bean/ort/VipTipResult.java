/*
 * Carries a single tip string as data on top of the ORTBaseResult header.
 */
package com.jaltalor.platform.http.bean.ort;

public class VipTipResult extends ORTBaseResult {
    private String data;

    public String getData() {
        return data;
    }
}
