package com.ximalaya.ting.kid.domain.model.payment;

import java.io.Serializable;

/**
 * Order a web page hands to native pay, parsed from its JSON. Serializable so it can travel in a
 * broadcast intent.
 */
public class H5OrderInfo implements Serializable {

    public long contentId;
}
