package com.velvalix.frame.diandu.event;

/**
 * 拼写错误，输入框标出与答案不同的字母
 */
public class CompareCharacterEvent {
}
