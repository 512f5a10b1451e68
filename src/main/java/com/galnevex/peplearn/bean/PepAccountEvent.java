package com.galnevex.peplearn.bean;

/**
 * 账号变化事件
 */
public class PepAccountEvent {
}
