package com.galnevex.peplearn.bean;

/**
 * 教材支付成功事件
 */
public class PepPaySuccessEvent {
}
