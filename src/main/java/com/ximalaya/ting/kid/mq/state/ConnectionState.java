/*
 * States published by MQService: LOADING, CONNECT, FAIL and DISCONNECT from start and stop, and
 * KEEP or KEEP_DIS from the recovery and shutdown listeners.
 */
package com.ximalaya.ting.kid.mq.state;

public enum ConnectionState {

    CONNECT,

    DISCONNECT,

    LOADING,

    FAIL,

    KEEP,

    KEEP_DIS;

}
