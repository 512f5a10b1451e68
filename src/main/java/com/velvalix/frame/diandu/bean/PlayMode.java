/*
 * Three constants, in the order NORMAL, REPEAT, CONTINUOUS.
 */
package com.velvalix.frame.diandu.bean;

/**
 * 点读播放方式：普通点读、复读、连读
 */
public enum PlayMode {
    NORMAL,
    REPEAT,
    CONTINUOUS
}
