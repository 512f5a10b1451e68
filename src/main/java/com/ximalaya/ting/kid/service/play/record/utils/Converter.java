/*
 * Single-method mapping that turns one input value into one output value.
 */
package com.ximalaya.ting.kid.service.play.record.utils;

public interface Converter<In, Out> {
    Out convert(In in);
}
