/*
 * Lets a type report whether it supports the firework effect.
 */
package com.ximalaya.ting.kid.baseutils.firework;

/**
 * 这个接口用于标记是否支持烟花特效
 */
public interface IFireworkSupport {
    boolean supportFirework();
}
