package com.velvalix.frame.diandu.event;

/**
 * 删除最后输入的字母
 */
public class DeleteCharacterEvent {
}
