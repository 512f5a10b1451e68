package com.ximalaya.ting.android.hybridview.model;

/**
 * A page's "config" request as sent to the host for verification: the app key, the comma-joined
 * api list, the page domain and the signature fields the page supplied.
 */
public class ConfigArgs {
    public String appKey;
    public String jsApiList;
    public String domain;
    public String signature;
    public long timestamp;
    public String nonce;
}
