package com.ximalaya.ting.kid.data.web.internal.wrapper;

/**
 * Envelope whose data is a single boolean.
 */
public class BooleanWrapper extends BaseWrapper<Boolean> {
}
