package com.ximalaya.ting.kid.data.web.internal.wrapper;

/**
 * Envelope whose payload is not read; only ret and msg matter.
 */
public class VoidWrapper extends BaseWrapper<Object> {
}
