package com.galnevex.peplearn.bean;

/**
 * 教材SDK事件
 */
public class PepSdkEvent {
}
